/*
 * Decides whether a native Intent should open its Activity or be redirected to a web page, based
 * on the manifest entry registered for the target class. The Intent's component class name is
 * mapped back to a route key through RouteResolver, and that key selects a UrlManifestItem whose
 * H5 flag picks the path. A true result tells the caller the jump was handled here. False means
 * the caller must start the Intent itself, which ActivityNavigator.launchActivityOrRoute does.
 */
package com.ixlelor.bluecollarloan.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.IntentUtils;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.tools.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * native技术栈原生跳转专用入口
 */
public class ActivityJumpDispatcher {
    private static final String TAG = ActivityJumpDispatcher.class.getSimpleName();

    /**
     * 根据Intent进行Activity跳转的方法（所有的原生activity跳转源头）
     *
     * 默认该方法可以跳转我们App 里面的 Activity
     *
     * @param activity
     * @param intent
     * @param map
     * @param requestCode
     * @return 是否跳转成功
     */
    public static boolean dispatchActivityJump(Activity activity, Intent intent, HashMap<String, String> map, int requestCode) {
        boolean isJumpStarted = false;
        // Null input returns false; the caller's fallback start then also does nothing, since
        // startActivityCompat skips null arguments.
        if (activity == null || intent == null) {
            Log.e(TAG, "dispatchActivityJump-----> Can not jump by a null activity or intent !");
            return isJumpStarted;
        }

        // 将 map 中非空的参数注入 intent
        putMapExtras(intent, map);

        // An Intent without an explicit component, or a class with no route key or manifest entry,
        // returns false. The caller then starts it natively, carrying only the map extras already
        // added.
        String className = IntentUtils.getComponentClassName(intent);
        if (TextUtils.isEmpty(className)) {
            return isJumpStarted;
        }

        String key = RouteResolver.findKeyByClassName(className);
        if (TextUtils.isEmpty(key)) {
            return isJumpStarted;
        }

        UrlManifestItem manifestItem = UrlManifestItem.getItemByKeyStrictly(key);
        if (manifestItem == null) {
            return isJumpStarted;
        }

        // With H5 disabled the result stays false, so the caller starts the native Activity as
        // usual.
        if (!manifestItem.mH5Enable) {
            /**
             * 1： 正常跳转
             */
            IntentUtils.putExtras(intent, map);
            isJumpStarted = false;
        } else {
            /**
             * 2：强制跳 webview，H5Enable : 1
             */
            if (TextUtils.isEmpty(manifestItem.mUrl)) {
                // With H5 enabled but no url, a short toast is shown and true is returned, so the
                // caller starts nothing at all.
                DialogUtils.showToast("\u670d\u52a1\u5668\u62bd\u98ce\u4e86\uff0c\u8bf7\u9000\u51fa\u5e94\u7528\u91cd\u65b0\u5c1d\u8bd5", Toast.LENGTH_SHORT);
                Log.e(TAG, "dispatchActivityJump----->key = " + key + "The url is null or empty when h5 is enable!");
                return true;
            }

            // Placeholders in the manifest url are first filled from the map. Every match of the
            // tag_regex resource is then stripped, so unfilled tags never reach the web view.
            String tagRegex = BaseApp.getInstance().getResources().getString(R.string.tag_regex);
            if (map != null && map.size() > 0) {
                // 根据参数替换掉url里面的标签，把url里包含的标签去掉后在传递给后面的webview的url跳转
                String url = UrlUtils.replacePlaceholders(manifestItem.mUrl, map).replaceAll(tagRegex, "");
                ActivityNavigator.openWebView(activity, url, requestCode, null);
            } else {
                ActivityNavigator.openWebView(activity, manifestItem.mUrl.replaceAll(tagRegex, ""), requestCode, null);
            }

            isJumpStarted = true;
        }

        return isJumpStarted;
    }

    /**
     * 将其他的参数放入Intent中
     *
     * @param intent
     * @param map
     */
    private static void putMapExtras(Intent intent, HashMap<String, String> map) {
        // Only entries with a non-empty value are copied. A null or empty value leaves any extra
        // already on the Intent under that key untouched.
        if (intent == null || ObjectUtil.isEmpty(map)) {
            return;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String tempKey = entry.getKey();
            String tempValue = entry.getValue();

            if (!TextUtils.isEmpty(tempValue)) {
                intent.putExtra(tempKey, tempValue);
            }
        }
    }

}
