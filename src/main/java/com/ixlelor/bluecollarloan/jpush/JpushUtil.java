/*
 * Keeps the push registration ID in app preferences and hands it to the server.
 * setJPushRegistrationID caches the ID the push SDK reports; getJPushRegistrationID prefers that
 * cached value and otherwise asks the SDK again, and reportPushToken uploads whatever this gives
 * unless it is empty.
 */
package com.ixlelor.bluecollarloan.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseApp;

/**
 * 极光推送：注册ID的保存与上报、别名、通知设置
 */
public class JpushUtil {
    private static final String KEY_REGISTRATION_ID = "jpush_registration_id";

    /** 把推送服务给出的注册ID存下，空值不覆盖已有的 */
    public static void setJPushRegistrationID() {
        String id = JPushInterface.getRegistrationID(BaseApp.getInstance());
        if (!TextUtils.isEmpty(id)) {
            AppPreferences.getInstance().getPrefs().edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
    }

    public static String getJPushRegistrationID() {
        String id = AppPreferences.getInstance().getPrefs().getString(KEY_REGISTRATION_ID, "");
        // The SDK is asked again only when nothing is cached, and its answer is returned without
        // being stored.
        return TextUtils.isEmpty(id) ? JPushInterface.getRegistrationID(BaseApp.getInstance()) : id;
    }

    /** 通知栏最多保留5条推送通知 */
    public static void setDefaultNotification() {
        JPushInterface.setLatestNotificationNumber(BaseApp.getInstance(), 5);
    }

    /** 以设备ID为别名 */
    public static void setAlias(Context context) {
        // The same sequence number, 1, is passed on every call.
        JPushInterface.setAlias(context, 1, BaseApp.getInstance().getDeviceIdString());
    }

    /** 把注册ID上报给服务器，与当前登录状态绑定 */
    public static void reportPushToken() {
        String id = getJPushRegistrationID();
        if (!TextUtils.isEmpty(id)) {
            new DoPushUploadTokenScene().doScene(null, id);
        }
    }
}
