// Stand-in for the device side of the JPush SDK (its push service): no push server can be had here, so a
// push is handed to onMessage/onNotification by whoever plays the server. Like the SDK, it broadcasts
// MESSAGE_RECEIVED / NOTIFICATION_RECEIVED to the app (category = package), shows a notification whose
// tap broadcasts NOTIFICATION_OPENED.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class PushService {

    /** A custom message: broadcast only. */
    public static void onMessage(Context context, String message, String extra) {
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_MESSAGE, message);
        extras.putString(JPushInterface.EXTRA_EXTRA, extra);
        deliver(context, JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
    }

    /** A notification: shown, then broadcast; tapping it broadcasts NOTIFICATION_OPENED. */
    public static void onNotification(Context context, int id, String title, String text, String extra) {
        Bundle extras = new Bundle();
        extras.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        extras.putString(JPushInterface.EXTRA_EXTRA, extra);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("jpush", "推送", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getBroadcast(context, id,
                intent(context, JPushInterface.ACTION_NOTIFICATION_OPENED, extras), PendingIntent.FLAG_IMMUTABLE);
        nm.notify(id, new Notification.Builder(context, "jpush").setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build());
        deliver(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras);
    }

    public static void deliver(Context context, String action, Bundle extras) {
        context.sendBroadcast(intent(context, action, extras));
    }

    private static Intent intent(Context context, String action, Bundle extras) {
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(extras);
    }
}
