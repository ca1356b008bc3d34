/*
 * Funnels every jump through one class. The url methods delegate to UrlJumpDispatcher and the
 * Intent method delegates to ActivityJumpDispatcher, returning their handled flag unchanged. The
 * shorter url overloads fill in a requestCode of -1 and a null map, so all url jumps end in
 * dispatchUrlWithParams.
 */
package com.ixlelor.bluecollarloan.navigation;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有跳转通过该门面类进行分发
 */
public class JumpFacade {

    /**
     * 根据url进行跳转的封装
     *
     * @param activity
     * @param url
     * @return
     */
    public static boolean dispatchUrl(Activity activity, String url) {
        // True means the jump was handled; false leaves loading the url to the caller.
        return dispatchUrlWithRequestCode(activity, url, -1);
    }

    /**
     * 根据url进行跳转的封装并且携带一个requestCode
     *
     * @param activity
     * @param url
     * @param requestCode
     * @return
     */
    public static boolean dispatchUrlWithRequestCode(Activity activity, String url, int requestCode) {
        return dispatchUrlWithParams(activity, url, requestCode, null);
    }

    /**
     * 根据url进行跳转的封装并且携带一个requestCode和其他参数
     *
     * @param activity
     * @param url
     * @param requestCode
     * @param map
     * @return
     */
    public static boolean dispatchUrlWithParams(Activity activity, String url, int requestCode, Map<String, String> map) {
        return UrlJumpDispatcher.dispatchUrlJump(activity, url, requestCode, map);
    }

    /**
     * 根据Intent进行跳转的封装
     *
     * @param activity
     * @param intent
     * @param map
     * @param requestCode
     * @return
     */
    public static boolean dispatchIntent(Activity activity, Intent intent, HashMap<String, String> map, int requestCode) {
        // False here means the caller still has to start the Intent natively.
        return ActivityJumpDispatcher.dispatchActivityJump(activity, intent, map, requestCode);
    }
}
