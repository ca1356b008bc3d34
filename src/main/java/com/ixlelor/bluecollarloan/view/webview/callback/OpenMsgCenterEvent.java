/*
 * Opens the personal message screen at the web page's request and tells it whether the page
 * reported new messages. doEvent reads the newPersonalMsg flag from the inherited JSON payload,
 * turns it into a boolean and starts PersonalMsgActivity with it; no activity result is handled.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONObject;

public class OpenMsgCenterEvent extends WebViewCallback {
    public OpenMsgCenterEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        // Starts as false so that a malformed payload still opens the screen, only without the
        // new-message flag.
        boolean isHaveNewMessage = false;
        try {
            JSONObject json = new JSONObject(mJsonString);
            // optInt gives 0 for a missing or non-numeric key, so only an explicit 1 counts as
            // new; a value of 2 gives false.
            int type = json.optInt("newPersonalMsg");
            isHaveNewMessage = (type == 1);
        } catch (Exception e) {
            AppLogger.logError("openMsgCenter----->", "type_caught_exception", e);
        }
        //定义跳入页面
        Intent intent2Msg = new Intent(mActivity, PersonalMsgActivity.class);
        intent2Msg.putExtra("is_have_new_push", isHaveNewMessage);
        startActivity(intent2Msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
