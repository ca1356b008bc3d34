// Stand-in for Baidu mobile statistics (mobstat, not served): keeps page and event counts in
// memory instead of reporting them.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static String appChannel;
    private static final Map<String, Integer> counts = new HashMap<>();

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        appChannel = channel;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    private static synchronized void count(String key, int n) {
        Integer c = counts.get(key);
        counts.put(key, (c == null ? 0 : c) + n);
    }

    public static synchronized int getCount(String key) {
        Integer c = counts.get(key);
        return c == null ? 0 : c;
    }

    public static void onResume(Activity activity) {
        count("page:" + activity.getClass().getName(), 1);
    }

    /**
     * Empty here; Baidu's StatService ends the page visit in this call to time it.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Fragment fragment) {
        count("page:" + fragment.getClass().getName(), 1);
    }

    public static void onPause(Fragment fragment) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        count("event:" + eventId + ":" + label, acc);
    }
}
