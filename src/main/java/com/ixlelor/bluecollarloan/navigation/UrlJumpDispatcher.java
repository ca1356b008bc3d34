/*
 * Resolves a url to a jump. A url with no manifest entry goes through isOverrideUrl's scheme and
 * host rules. An entry whose key is a configured home tab switches to that tab. An entry with H5
 * disabled starts its native screen through RouteResolver. True means the jump was handled and the
 * url must not be loaded. False, returned for H5-enabled entries, unhandled urls and any
 * exception, lets ActivityNavigator.openUrl open the url in the web view.
 */
package com.ixlelor.bluecollarloan.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.view.webview.WebViewHelper;
import com.ixlelor.bluecollarloan.weex.WXPageTestActivity;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.Map;
import java.util.Set;

/**
 * url跳转专用处理类
 */
public class UrlJumpDispatcher {
    private static final String TAG = UrlJumpDispatcher.class.getSimpleName();

    /**
     * 根据url进行跳转
     *
     * @param activity
     * @param url
     * @param requestCode
     * @param map
     * @return
     */
    public static boolean dispatchUrlJump(Activity activity, String url, int requestCode, Map<String, String> map) {
        boolean isJumpStarted = false;
        try {
            // 数据校验
            if (activity == null || TextUtils.isEmpty(url)) {
                Log.e(TAG, "dispatchUrlJump-----> Can not jump by a null activity or empty url !");
                return isJumpStarted;
            }

            // Home tabs are checked before the H5 flag, so a tab key always switches tabs, even
            // when its entry is H5-enabled.
            UrlManifestItem manifestItem = UrlManifestItem.getUrlManifestItemByUrl(url);
            if (manifestItem == null) {
                /**
                 * url表中没有对应的路由时交给 isOverrideUrl 处理，例如通过 Intent.ACTION_VIEW 跳转电话、邮件等第三方应用
                 */
                isJumpStarted = isOverrideUrl(activity, url);
                return isJumpStarted;
            }

            // 判断url是否对应首页的某个 Tab，是则切换到该 Tab
            if (isAttachToHomeActivity(activity, manifestItem)) {
                return true;
            }

            /**
             * 1：H5Enable： 0，且存在当前的Class
             * 使用Intent进行跳转
             */
            if (!manifestItem.mH5Enable) {
                // A null Intent means neither weex nor ROUTES has a class for the key. The url is
                // then logged and false is returned, so openUrl falls back to the web view.
                Intent intent = RouteResolver.createIntent(activity, manifestItem, url);
                if (intent != null) {

                    // 根据key值及url对跳转到登录页面做单独的处理
                    if ("login".equals(manifestItem.mKey)) {
                        String callbackUrl = null;
                        try {
                            // The login route takes its callback from the url query parameter. A
                            // parse failure or a missing parameter leaves the Intent without
                            // login_callback_url.
                            callbackUrl = Uri.parse(url).getQueryParameter("url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(callbackUrl)) {
                            intent.putExtra("login_callback_url", callbackUrl);
                        }
                    }

                    // Map entries go in last, so they override query and path extras with the same
                    // key. Null values are copied as they are.
                    if (!ObjectUtil.isEmpty(map)) {
                        // 将传入的map中的键值放入intent中
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> mapEntry : entries) {
                            if (mapEntry != null) {
                                intent.putExtra(mapEntry.getKey(), mapEntry.getValue());
                            }
                        }
                    }

                    ActivityNavigator.startActivityCompat(activity, intent, requestCode);
                    isJumpStarted = true;
                } else {
                    BuglyLog.e("dispatchUrlJump----->H5Enable is false but there is no native activity !", url);
                }
                return isJumpStarted;
            }

            /**
             * 2： H5Enable 为1，不在这里跳转
             */
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 看本条url是否需要拼接到首页进行跳转
     *
     * @param activity
     * @param manifestItem
     * @return
     */
    public static boolean isAttachToHomeActivity(Activity activity, UrlManifestItem manifestItem) {
        boolean isDealByHome = false;

        if (activity == null || manifestItem == null) {
            Log.w(TAG, "isAttachToHomeActivity-----> Argument is null !");
            return isDealByHome;
        }

        // The tab index sent to HomeActivity is the array position, so blank entries are skipped
        // but still count. For tabs ["home", "", "setting"], a setting entry switches to tab 2.
        String[] homeTabs = AppPreferences.getInstance().getHomeTabs();
        if (homeTabs == null || homeTabs.length <= 0) {
            return isDealByHome;
        }

        for (int i = 0, length = homeTabs.length; i < length; i++) {
            String tabKey = homeTabs[i];
            if (TextUtils.isEmpty(tabKey)) {
                continue;
            }

            if (tabKey.equals(manifestItem.mKey)) {
                // 切换到相应的 Tab
                ActivityNavigator.openHomeTab(activity, i);
                isDealByHome = true;
                break;
            }
        }

        return isDealByHome;
    }

    /**
     * 是否覆盖拦截url
     *
     * @return
     */
    public static boolean isOverrideUrl(Activity activity, String url) {
        boolean isOverrideUrl = false;

        try {
            // 数据校验
            if (activity == null || TextUtils.isEmpty(url)) {
                Log.w(TAG, "isOverrideUrl-----> Param object is null or empty !");
                return true;
            }

            // about:blank 不拦截
            if (url.contains("about:blank")) {
                return false;
            }

            // Urls with this prefix are claimed without starting anything, so they are simply not
            // loaded.
            if (url.startsWith("workloan://app")) {
                isOverrideUrl = true;
            } else if (url.startsWith("http://m.app.example/schema/pop/")) {
                // 返回结果码并关闭当前页面
                activity.setResult(88);
                activity.finish();
                isOverrideUrl = true;
            } else {
                Uri origin = Uri.parse(url);
                String host = origin.getHost();
                // Urls whose host contains the checked text, and the mailto, geo and tel schemes,
                // go to whatever app handles ACTION_VIEW for the Uri.
                if (!TextUtils.isEmpty(host) && host.contains("qq.com")) {
                    ActivityNavigator.startActivityCompat(activity, new Intent(Intent.ACTION_VIEW, origin), -1);
                    isOverrideUrl = true;
                } else if (url.startsWith("mailto:") ||
                        url.startsWith("geo:") ||
                        url.startsWith("tel:")) {
                    ActivityNavigator.startActivityCompat(activity, new Intent(Intent.ACTION_VIEW, origin), -1);
                    isOverrideUrl = true;
                } else if (url.contains("weex") && WebViewHelper.isOurUrl(url)) {  // 加载微格页面（白名单内的域名）
                    Intent intent = new Intent(activity, WXPageTestActivity.class);
                    intent.putExtra("bundleUrl", url);
                    ActivityNavigator.startActivityCompat(activity, intent, -1);
                    isOverrideUrl = true;
                }
            }

        } catch (Exception e) {
            // An exception keeps whatever was decided before it was thrown.
            e.printStackTrace();
        }

        return isOverrideUrl;
    }


}
