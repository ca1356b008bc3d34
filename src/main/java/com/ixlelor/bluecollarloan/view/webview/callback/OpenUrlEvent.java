/*
 * Opens a URL from the web page in a new window. doEvent posts to the main-thread handler, and
 * there the payload is parsed and its url is passed to ActivityNavigator.openUrl with the current
 * activity.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Title</b><br>
 * 打开新窗口
 */
public class OpenUrlEvent extends WebViewCallback {
    public OpenUrlEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(mJsonString);
                    // getString throws when url is missing, so no window opens and the error is
                    // only logged.
                    String url = json.getString("url");
                    ActivityNavigator.openUrl(mActivity, url, 47, null);
                } catch (JSONException e) {
                    AppLogger.logError("openUrl----->", "type_caught_exception", e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
