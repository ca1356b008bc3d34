// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): no push server can be had here.
// init registers the device with a registration id of its own (kept in the stand-in's preferences) and
// broadcasts it, as the SDK does; pushes arrive through cn.jpush.android.service.PushService. The
// constants match the SDK's intents.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.service.PushService;

import java.security.SecureRandom;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean debug;
    private static String alias;
    private static int latestNotificationNumber = 5;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * Broadcasts the registration at once, on the caller's thread. The JPush SDK registers with
     * its server in the background and broadcasts only when the server answers.
     */
    public static void init(Context context) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        PushService.deliver(context, ACTION_REGISTRATION_ID, extras);
    }

    /** The id this device got on its first registration. */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            id = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /**
     * Only stored in a field. The JPush SDK sends the alias to its server and reports the outcome
     * to the app's receiver.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
    }
}
