/*
 * Lets the web page take over the back action of a WebViewActivity. doEvent reads listenerFlag and
 * a callback name from the payload and passes both to setWebReturnClickListener. It runs on the
 * calling thread and handles no activity result.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Title</b><br>
 * 设置web返回事件
 */
public class SetReturnClickListenerEvent extends WebViewCallback {
    public SetReturnClickListenerEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        if (!TextUtils.isEmpty(mJsonString)) {
            try {
                JSONObject jsonMessage = new JSONObject(mJsonString);
                // getInt throws when listenerFlag is missing or not numeric, so the listener state
                // stays unchanged and only a log is written.
                int listenerFlag = jsonMessage.getInt("listenerFlag");
                // Only 1 turns the listener on; 0 or any other number turns it off.
                boolean isOpenListener = listenerFlag == 1;
                String callbackName = jsonMessage.optString("callBackName");
                // Both spellings are accepted: callBackName is used when non-empty, otherwise
                // callbackName is tried, and if both are absent an empty name is passed on.
                if (TextUtils.isEmpty(callbackName)) {
                    callbackName = jsonMessage.optString("callbackName");
                }
                // Hosts that are not a WebViewActivity have no such listener, so the request is
                // dropped for them.
                if (mActivity instanceof WebViewActivity) {
                    ((WebViewActivity) mActivity).setWebReturnClickListener(isOpenListener, callbackName);
                }
            } catch (JSONException e) {
                AppLogger.logError("setReturnClickListener----->", "type_caught_exception", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
