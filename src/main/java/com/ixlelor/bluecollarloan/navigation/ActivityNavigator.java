/*
 * Single entry point for starting screens: native Intents, urls, the web view, home tabs, login,
 * the scanner and system settings. launchActivityOrRoute and openUrl first offer the jump to
 * JumpFacade. They fall back to startActivityCompat or openWebView only when the dispatchers
 * report it unhandled. Both fallbacks hand off to BaseActivity's non-routing start methods when
 * the caller is a BaseActivity, so those starts do not pass back through the dispatchers. For
 * other activities the target is started directly with the slide animation.
 */
package com.ixlelor.bluecollarloan.navigation;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.scan.CustomCaptureActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Activity 跳转的所有操作入口
 */
public class ActivityNavigator {
    /**
     * activity 原生技术栈里面的所有跳转都会通过该方法进行跳转
     * 原生如果需要跳转 H5 页面，请使用{@link #openUrl(Activity, String, int, Map)}
     *
     * @param activity
     * @param intent
     * @param map
     * @param requestCode
     */
    public static void launchActivityOrRoute(Activity activity, Intent intent, HashMap<String, String> map, int requestCode) {
        // A false result covers unrouted Intents and manifest entries with H5 disabled. In both
        // cases the Intent, already carrying the non-empty map values, is started as a native
        // Activity.
        if (!JumpFacade.dispatchIntent(activity, intent, map, requestCode)) {
            startActivityCompat(activity, intent, requestCode);
        }
    }

    /**
     * 以requestCode方式跳转activity的兼容方法
     *
     * @param activity
     * @param intent
     * @param requestCode
     */
    public static void startActivityCompat(Activity activity, Intent intent, int requestCode) {
        // A null activity or intent is ignored. A negative requestCode such as -1, used by several
        // callers here, starts the Activity without expecting a result, as startActivityForResult
        // defines.
        if (activity != null && intent != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).startActivityWithoutRouter(intent, requestCode);
            } else {
                // Start failures, such as no Activity matching the Intent, are logged and
                // swallowed instead of thrown.
                try {
                    activity.startActivityForResult(intent, requestCode);
                    activity.overridePendingTransition(R.anim.slide_next_enter, R.anim.slide_next_exit);
                } catch (Exception e) {
                    AppLogger.logError("type_caught_exception", "ActivityHelper----->startActivity", e);
                }
            }
        }
    }

    /**
     * 根据 url 跳转
     * <p>
     * note:请用于跳转对象是 H5 页面的情况，因为该方法里面有对是否需要跳转原生做处理
     *
     * @param activity
     * @param url
     * @param requestCode
     * @param map
     */
    public static void openUrl(Activity activity, String url, int requestCode, Map<String, String> map) {
        // A null activity does nothing. H5-enabled manifest matches, unmatched urls not caught by
        // the override rules, and dispatcher exceptions all return false and so land in the web
        // view.
        if (activity != null) {
            /** 1：  url跳转的统一处理方法 */
            if (JumpFacade.dispatchUrlWithParams(activity, url, requestCode, map)) {
                return;
            }
            /** 2: 打开webview加载url */
            openWebView(activity, url, requestCode, map);
        }
    }

    /**
     * 打开webview加载url的统一方法
     *
     * @param activity
     * @param url
     * @param requestCode
     * @param map
     */
    public static void openWebView(Activity activity, String url, int requestCode, Map<String, String> map) {
        // Empty urls are ignored. The url travels in the url_link extra, and each map entry, null
        // values included, is added under its own key.
        if (activity != null && !TextUtils.isEmpty(url)) {

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).startWebViewWithoutRouter(url, requestCode, map);
            } else {
                Intent webviewIntent = new Intent(activity, WebViewActivity.class);
                webviewIntent.putExtra("url_link", url);
                if (!ObjectUtil.isEmpty(map)) {
                    Set<Map.Entry<String, String>> entries = map.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        if (entry != null) {
                            webviewIntent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                }
                activity.startActivityForResult(webviewIntent, requestCode);
                activity.overridePendingTransition(R.anim.slide_next_enter, R.anim.slide_next_exit);
            }
        }
    }

    /**
     * 跳转到 HomeActivity的指定Tab
     *
     * @param activity
     * @param index
     */
    public static void openHomeTab(Activity activity, int index) {

        if (activity == null) {
            return;
        }

        // On HomeActivity the tab is switched in place. Elsewhere HomeActivity is started with the
        // index in home_index.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).selectTab(index);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("home_index", index);
            // Not through BaseActivity's router: a url opened by startWebView has just passed its 500 ms click check.
            startActivityCompat(activity, intent, -1);
            // This runs after startActivityCompat, so it replaces the slide animation that method
            // sets for non-BaseActivity callers with no animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 跳转到扫描界面
     */
    public static void openScanner(Activity activity) {
        if (activity != null) {
            // The scanner's result comes back to this activity's onActivityResult under request
            // code 177.
            startActivityCompat(activity, new Intent(activity, CustomCaptureActivity.class), 177);
        }
    }

    /**
     * 打开登录界面的方法
     * <p>
     * 特殊情况直接使用原生的activity Intent进行跳转，其他默认使用该方法进行跳转
     *
     * @param activity
     * @param jumpUrl  跳转的 页面 Url 地址
     * @param requestCode Activity跳转的requestCode，如果是webview跳转，传入-1
     */
    public static void openLogin(Activity activity, String jumpUrl, int requestCode) {
        if (activity != null) {
            // There are three cases. With no login manifest entry, the configured loginUrl opens
            // in the web view. With H5 enabled, the entry's own url is used. Otherwise the native
            // LoginActivity starts with jumpUrl in login_callback_url. In the web cases jumpUrl is
            // URL-encoded into a url query parameter, so "a/b?c=1" becomes "?url=a%2Fb%3Fc%3D1".
            UrlManifestItem loginItem = UrlManifestItem.getItemByKeyStrictly("login");
            if (loginItem == null) {

                try {
                    openWebView(activity, UrlConfig.loginUrl + (TextUtils.isEmpty(jumpUrl) ? "" : "?url=" + URLEncoder.encode(jumpUrl, "utf-8")), requestCode, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (loginItem.mH5Enable) {
                if (TextUtils.isEmpty(jumpUrl)) {
                    openWebView(activity, loginItem.mUrl, requestCode, null);
                } else {
                    try {
                        openWebView(activity, loginItem.mUrl + "?url=" + URLEncoder.encode(jumpUrl, "utf-8"), requestCode, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If encoding throws, the raw jumpUrl is appended instead, so the login
                        // page still opens.
                        openWebView(activity, loginItem.mUrl + "?url=" + jumpUrl, requestCode, null);
                    }
                }
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("login_callback_url", jumpUrl);
                ActivityNavigator.startActivityCompat(activity, intent, requestCode);
            }
        }
    }

    /**
     * 打开系统设置界面
     *
     * @return 是否跳转成功
     */
    public static boolean openSystemSettings(@NonNull Activity activity) {
        // The result is true whenever no exception reaches this catch after the start call.
        boolean isJumped = false;

        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityCompat(activity, intent, -1);
            isJumped = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isJumped;
    }
}
