/*
 * Listens for incoming SMS once registered, turns the intent's PDUs into messages, and for the
 * first message containing "示例贷" passes its 4-to-8-digit code to the listener. The caller must
 * call register and setListener; unregistering is left to the caller.
 */
package com.ixlelor.bluecollarloan.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.telephony.SmsMessage;
import android.text.TextUtils;

/**
 * 短信验证码接收
 */
public class SMSReceiver extends BroadcastReceiver {

    private SmsCodeCallback listener;

    public void register(@NonNull Context context) {
        IntentFilter filter = new IntentFilter();
        // Priority 800 orders this receiver ahead of lower-priority receivers for the ordered SMS
        // broadcast.
        filter.setPriority(800);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");

        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            SmsMessage[] messages = getMessagesFromIntent(intent);

            // An intent without PDUs is ignored.
            if (messages == null) {
                return;
            }

            for (SmsMessage sms : messages) {
                String messageBody = sms.getDisplayMessageBody();
                if (null == messageBody) {
                    continue;
                }

                // With no listener the loop checks every message and does nothing; with one, only
                // the first matching message is delivered.
                if (messageBody.contains("示例贷") && listener != null) {
                    listener.onCodeReceived(extractVerificationCode(messageBody));
                    break;
                }
            }
        }
    }

    public final SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage[] messages = null;
        // Each element of the "pdus" extra is cast to a byte array; one of another type throws
        // ClassCastException.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return null;
        }

        byte[][] pduObjects = new byte[pdus.length][];
        for (int i = 0; i < pdus.length; i++) {
            pduObjects[i] = (byte[]) pdus[i];
        }

        int length = pduObjects.length;
        messages = new SmsMessage[length];
        for (int i = 0; i < length; i++) {
            messages[i] = SmsMessage.createFromPdu(pduObjects[i]);
        }
        return messages;
    }

    /**
     * 短信中提取验证码
     */
    public static String extractVerificationCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        //匹配4到8位验证码
        String[] codes = content.split("[^0-9]");
        // Splitting on non-digits leaves only digit runs; for "示例贷 code 123456, valid 5 minutes"
        // the run "123456" is the first of 4 to 8 digits, while "5" is too short; an earlier
        // 4-digit number would win instead.
        for (String code : codes) {
            if (code.matches("[0-9]{4,8}")) {
                return code;
            }
        }

        // No digit run of the right length yields an empty code, which is still passed to the
        // listener.
        return "";
    }

    public void setListener(SmsCodeCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public interface SmsCodeCallback {
        void onCodeReceived(String code);
    }
}
