/*
 * Loads a URL the page requests. The argument is either JSON with a "url" field or the URL string
 * itself.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadUrlEvent extends WebViewCallback {
    public LoadUrlEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        String url = "";
        try {
            url = new JSONObject(mJsonString).getString("url");
        } catch (JSONException e) {
            // If mJsonString is not JSON or has no "url", the whole string is used as the URL. A
            // plain URL string therefore still loads.
            url = mJsonString;
            AppLogger.logError("loadUrl----->", "type_caught_exception", e);
        }
        loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
