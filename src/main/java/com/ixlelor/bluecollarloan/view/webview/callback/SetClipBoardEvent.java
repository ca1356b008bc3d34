/*
 * Copies text from the web page to the system clipboard and then reports back. doEvent parses the
 * payload, sets its text as a plain-text clip through ClipboardManager, and then calls the page's
 * callBackName with result 1. Any failure is only logged, and the page gets no callback.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONObject;

/**
 * 功能描述 设置剪切板的内容
 */

public class SetClipBoardEvent extends WebViewCallback {
    public SetClipBoardEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        try {
            JSONObject json = new JSONObject(mJsonString);
            // An absent text key becomes an empty string, which still replaces what the clipboard
            // held.
            String text = json.optString("text");
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            cmb.setPrimaryClip(clip);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "1");
            // Reached only after setPrimaryClip returned, so a result of 1 means the clip was set.
            loadCallback(json.optString("callBackName"), jsonObject);
        } catch (Exception e) {
            AppLogger.logError("setClipBoard----->", "type_caught_exception", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
