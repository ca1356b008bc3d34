/*
 * Reads this app's manifest meta-data once, keeps the Bundle in a static field, and derives a
 * debug flag and a version string from it. It also maps channel names to numeric ids through a
 * fixed table. getMetaData fills the cache on its first successful call, and clearMetaData makes
 * the next call reload it.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ChannelUtils {

    /**
     * Shared cache for getMetaData. It stays null while the lookup fails, so each later call tries
     * again.
     */
    private static Bundle metaData;

    private static Map<String, Integer> channelIds = new HashMap<String, Integer>(25) {{
        put("dev", 0);
        put("dailyBuild", 999);
        put("_360", 2);
        put("baiDu", 3);
        put("huaWei", 4);
        put("lenovo", 5);
        put("meiZu", 6);
        put("official", 7);
        put("push", 8);
        put("wanDouJia", 9);
        put("xiaoMi", 10);
        put("yingYongBao", 11);
        put("yingYongHui", 12);
        put("oppo", 13);
        put("vivo", 14);
        put("letv", 15);
        put("pp", 16);
        put("anZhi", 17);
        put("gFan", 18);
        put("_10010", 19);
        put("_10086", 20);
    }};

    public static Bundle getMetaData(Context context) {

        if (metaData == null) {

            synchronized (ChannelUtils.class) {

                if (metaData == null) {
                    try {
                        metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        return metaData;
    }

    public static void clearMetaData() {
        metaData = null;
    }

    public static boolean isDebugEnabled(Context context) {

        boolean debugEnabled = false;

        try {
            // If the meta-data lookup failed, getMetaData returns null and the resulting exception
            // is caught here, leaving false. A missing key also reads as false.
            debugEnabled = getMetaData(context).getBoolean("BUGLY_ENABLE_DEBUG");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debugEnabled;
    }

    public static String getAppVersion(Context context) {

        String appVersion = "1.0.0";

        try {
            // The "1.0.0" default survives only when this line throws. A Bundle without the key
            // returns null.
            appVersion = getMetaData(context).getString("BUGLY_APP_VERSION");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    public static int getChannelId(String channelName) {

        Integer id = null;
        if (!TextUtils.isEmpty(channelName))
            id = channelIds.get(channelName);

        // Empty, null and unlisted names all fall back to 0, the same id as "dev". For example,
        // "xiaoMi" gives 10 and "unknown" gives 0.
        return (null == id ? 0 : id);
    }
}
