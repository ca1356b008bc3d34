/*
 * Turns a manifest entry plus the url that matched it into an Intent for a native screen, and maps
 * a class name back to its route key. The target class is the weex page when the entry's argument
 * JSON enables weex. Otherwise it is the static ROUTES table entry for the entry key. Extras are
 * added in order: first regex groups captured from the url's host path, named by the
 * comma-separated params argument, then the url's query parameters, which overwrite path extras of
 * the same name.
 */
package com.ixlelor.bluecollarloan.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.tools.UrlUtils;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.login.register.RegisterActivity;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.ui.settings.SettingActivity;
import com.ixlelor.bluecollarloan.ui.splash.ImgGuideActivity;
import com.ixlelor.bluecollarloan.ui.test.TestActivity;
import com.ixlelor.bluecollarloan.ui.wallet.addcard.AddBankCardActivity;
import com.ixlelor.bluecollarloan.ui.wallet.cash.BorrowCashActivity;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.ConfirmBorrowInfoActivity;
import com.ixlelor.bluecollarloan.ui.wallet.mycards.MyBankCardsActivity;
import com.ixlelor.bluecollarloan.weex.WXPageActivity;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通过路由表 解析 url 生成 Activity 的 Intent
 *
 */
public class RouteResolver {
    private static final String TAG = RouteResolver.class.getSimpleName();

    /**
     * Maps a route key, looked up by a manifest entry's mKey, to an Activity class. Two keys share
     * SearchResultActivity, so a reverse lookup of that class may return either one.
     */
    public static final HashMap<String, Class> ROUTES = new HashMap<String, Class>(20) {
        {
            put("guide", ImgGuideActivity.class);
            put("home", HomeActivity.class);
            put("login", LoginActivity.class);
            put("register", RegisterActivity.class);
            put("wallet_cash", BorrowCashActivity.class);
            put("my_bank_cards", MyBankCardsActivity.class);
            put("add_bank_card", AddBankCardActivity.class);
            put("confirm_borrow_info", ConfirmBorrowInfoActivity.class);
            put("setting", SettingActivity.class);
            put("search_url", SearchResultActivity.class);
            put("search_keyword", SearchResultActivity.class);
            put("test", TestActivity.class);
        }
    };

    /**
     * 根据 UrlManifestItem 的 Key 生成 Activity 的 Intent
     *
     * @param context
     * @param item
     * @param url     url地址，需要从中提取argument参数
     * @return
     */
    public static Intent createIntent(Activity context, UrlManifestItem item, String url) {
        // Returns null for missing input or when no class is found; UrlJumpDispatcher then treats
        // the jump as not started.
        if (context == null || item == null || TextUtils.isEmpty(url)) {
            return null;
        }

        boolean isWeex = false;
        String weexParams = null;
        String params = null;

        Class activityClass = null;

        if (!TextUtils.isEmpty(item.mArguments)) {
            try {
                // Parse errors are swallowed, leaving params and the weex data unset so the ROUTES
                // lookup decides. optString yields an empty string when params is absent.
                JSONObject argumentJson = new JSONObject(item.mArguments);
                JSONObject weexJson = argumentJson.optJSONObject("weex");

                params = argumentJson.optString("params");

                if (weexJson != null) {
                    // 微格信息存在
                    weexParams = weexJson.toString();

                    // The weex page is only chosen on Jelly Bean or later. On older systems, or
                    // when enable is not 1, activityClass stays null and the ROUTES entry is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        isWeex = weexJson.optInt("enable") == 1;
                        activityClass = isWeex ? WXPageActivity.class : null;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (activityClass == null) {
            activityClass = ROUTES.get(item.mKey);
        }

        Intent intent = null;

        if (activityClass != null) {
            intent = new Intent(context, activityClass);

            String key = item.mKey;
            String strHostPath = UrlUtils.extractHostPath(url);

            // Weex and path extras need the arguments, a regex and a non-empty host path. If any
            // is missing, only query parameters are added.
            if (!TextUtils.isEmpty(item.mArguments) && !TextUtils.isEmpty(item.mRegular) && !TextUtils.isEmpty(strHostPath)) {

                // Weex pages receive the whole weex JSON and the route key instead of
                // per-parameter extras.
                if (isWeex) {
                    intent.putExtra("WEEX_JS_BEAN_STR_VERSION", weexParams);
                    intent.putExtra("WEEX_JS_NAME_STR_KEY", key);

                } else if (!TextUtils.isEmpty(params)) {
                    String[] arrParams = params.split(",");

                    if (arrParams != null && arrParams.length > 0) {
                        // The regex must match the whole host path, and its group count must equal
                        // the number of names. For params "id,type" and a regex item/(\d+)/(\w+)
                        // on host path item/42/new, this gives id = "42" and type = "new". A
                        // three-group regex would add nothing. Empty names are skipped but still
                        // use up their group.
                        Matcher matcher = Pattern.compile(item.mRegular).matcher(strHostPath);
                        // 匹配失败时只打日志，不抛异常
                        if (matcher.matches() && matcher.groupCount() == arrParams.length) {
                            for (int i = 0, length = arrParams.length; i < length; i++) {
                                String tempKey = arrParams[i];
                                if (!TextUtils.isEmpty(tempKey)) {
                                    intent.putExtra(tempKey, matcher.group(i + 1));
                                }
                            }
                        } else {
                            Log.w(TAG, "createIntent-----> argument不配对 !");
                        }
                    }
                }
            }

            // Uri 解析
            Uri parseUri = Uri.parse(url);
            if (parseUri != null) {
                Set<String> parameterNames = parseUri.getQueryParameterNames();
                if (parameterNames != null && parameterNames.size() > 0) {
                    for (String tempParam : parameterNames) {
                        if (!TextUtils.isEmpty(tempParam)) {
                            String tagContent = parseUri.getQueryParameter(tempParam);
                            // Query values go in after the path extras, so a query parameter named
                            // like a path parameter replaces it.
                            intent.putExtra(tempParam, tagContent);
                        }
                    }
                }
            }
        }

        return intent;
    }

    /**
     * 根据完整类名获取路由表中的 key，进而查找UrlManifestItem
     *
     * @param className
     * @return
     */
    public static String findKeyByClassName(String className) {
        String key = null;

        // ROUTES is filled when the class loads, so these checks only catch an empty name or an
        // emptied table.
        if (TextUtils.isEmpty(className) || ROUTES == null || ROUTES.size() <= 0) {
            return key;
        }

        // Names are compared with Class.getName, the fully qualified name. The first match in
        // HashMap iteration order wins, and that order is unspecified.
        for (String tempKey : ROUTES.keySet()) {
            Class c = ROUTES.get(tempKey);
            if (c == null) {
                continue;
            }

            if (className.equals(c.getName())) {
                key = tempKey;
                break;
            }
        }

        return key;
    }


}
