/*
 * Receives push-service broadcasts and acts on them by action type. Each call first reads the
 * broadcast's extra JSON into the token, msgId, msgType and jumpUrl fields, which the handlers
 * then read. Registration, message and notification events send server reports through the push
 * scenes with null callbacks, so no listener ever hears the outcome. Opening a notification
 * navigates to a web page, the personal message list or the home screen, then reports the open.
 * Red-point updates go to MessageCenterNotifier for personal messages and to RefreshNotifier for
 * every other type.
 */
package com.ixlelor.bluecollarloan.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.ui.discover.RefreshNotifier;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.ui.msgcenter.MessageCenterNotifier;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private static final String TYPE_HOTEVENT_MSG = "preferential_msg_type";// 优惠或者活动
    private static final String TYPE_PERSONAL_MSG = "personal_msg";// 通知

    /**
     * Filled from the extra JSON in onReceive; missing keys read as empty strings through
     * optString. When the extra is empty or fails to parse, these fields keep whatever they
     * already held.
     */
    private String extra = null;
    private String token = null;
    private String msgId = null;
    private String msgType = null;
    private String jumpUrl = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            printMsgContentWhenDebug(intent, bundle);
            extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

            // A malformed extra is only printed, so the action dispatch below still runs with the
            // fields as they were.
            try {
                if(!TextUtils.isEmpty(extra)) {
                    JSONObject obj = new JSONObject(extra);
                    token = obj.optString("send_token");
                    msgId = obj.optString("msg_id");
                    msgType = obj.optString("msg_type");
                    jumpUrl = obj.optString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dispatch compares the intent action with the push SDK constants; connection changes
            // and unrecognised actions are only logged.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                AppLogger.logVerbose(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
                doReceiveIDEvent(bundle, context);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                AppLogger.logVerbose(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                doReceiveMsgEvent(bundle, context);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                AppLogger.logVerbose(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                doReceiveNotificationEvent(bundle, context);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                AppLogger.logVerbose(TAG, "[MyReceiver] 打开推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                doOpenNotificationEvent(bundle, context);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                AppLogger.logVerbose(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
                doReceiveRichPushEvent(bundle, context);
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                AppLogger.logVerbose(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                AppLogger.logVerbose(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }

    private void printMsgContentWhenDebug (Intent intent, Bundle bundle) {
    }

    /**
     * Stores the registration id and the default notification style, then uploads the id only when
     * it is non-empty.
     */
    private void doReceiveIDEvent(Bundle bundle, Context context) {
        JpushUtil.setJPushRegistrationID();
        JpushUtil.setDefaultNotification();

        String registrationID = JpushUtil.getJPushRegistrationID();
        if(!TextUtils.isEmpty(registrationID)) {
            DoPushUploadTokenScene doPushUploadTokenScene = new DoPushUploadTokenScene();
            doPushUploadTokenScene.doScene(null, registrationID);
        }
    }

    /**
     * A custom message lights the red point for its type and acknowledges receipt only when the
     * extra carried a send_token.
     */
    private void doReceiveMsgEvent(Bundle bundle, Context context) {
        setMsgRedPointVisible(true);
        if(!TextUtils.isEmpty(token)) {
            DoPushReceiveMsgScene doPushReceiveMsgScene = new DoPushReceiveMsgScene();
            doPushReceiveMsgScene.doScene(null, token);
        }
    }

    /**
     * Same as a custom message, but first refreshes the stored registration id and notification
     * style.
     */
    private void doReceiveNotificationEvent(Bundle bundle, Context context) {
        JpushUtil.setJPushRegistrationID();
        JpushUtil.setDefaultNotification();

        setMsgRedPointVisible(true);
        if(!TextUtils.isEmpty(token)) {
            DoPushReceiveMsgScene doPushReceiveMsgScene = new DoPushReceiveMsgScene();
            doPushReceiveMsgScene.doScene(null, token);
        }
    }

    /**
     * Navigation is chosen by jumpUrl first, then by msgType. For example, a personal_msg without
     * a url and with a live top activity opens PersonalMsgActivity with is_have_new_push set and
     * clears the red point. Any other type switches to the discover tab, leaving the red point as
     * it is.
     */
    private void doOpenNotificationEvent(Bundle bundle, Context context) {
        BaseActivity activity = BaseActivity.getTopActivity();
        //上报给服务器由于简化流程，放在每个跳转之后单独处理
        if (!TextUtils.isEmpty(jumpUrl)) {
            if (activity != null) {
                activity.startWebView(jumpUrl);
                setMsgRedPointVisible(false);
            } else {
                // With no activity on top, the context is not an activity, so the new-task flag is
                // needed to start WebViewActivity; the red point is not cleared on this path.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url_link",jumpUrl);
                context.startActivity(intent);
            }
        } else {
            if (activity != null) {
                if(TYPE_PERSONAL_MSG.equals(msgType)) {
                    Intent intent = new Intent(activity, PersonalMsgActivity.class);
                    intent.putExtra("is_have_new_push", true);
                    activity.startActivity(intent);
                    setMsgRedPointVisible(false);
                } else {
                    activity.back2Home(HomeActivity.findTabIndex("discover"));
                }
            } else {
                // Same fallback as for a url: with no activity on top, HomeActivity is started as
                // a new task.
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }

        // The open is reported after every branch above, with read_flag "1", but only when both
        // the message id and the type came through the extra.
        if(!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(msgType)) {
            DoPushOpenedScene doPushOpenedScene = new DoPushOpenedScene();
            doPushOpenedScene.doScene(null, msgId, "1", msgType, JpushUtil.getJPushRegistrationID());
        }
    }

    /**
     * Personal messages drive the message-center badge; every other type, including an empty one,
     * goes to the refresh notifier.
     */
    private void setMsgRedPointVisible(boolean isVisible) {
        if(TYPE_PERSONAL_MSG.equals(msgType)) {
            MessageCenterNotifier.setFlagAndNotify(isVisible);
        } else {
            RefreshNotifier.notifyRefresh(isVisible);
        }
    }

    private void doReceiveRichPushEvent(Bundle bundle, Context context) {

    }
}
