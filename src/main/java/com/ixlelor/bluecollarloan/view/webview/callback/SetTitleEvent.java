/*
 * Sets the title shown by the CustomWebView when the web page asks. doEvent posts to the
 * main-thread handler, parses the payload there, and passes an alignment type and the title text
 * to the view's setTitle.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Title</b><br>
 * 设置标题
 */
public class SetTitleEvent extends WebViewCallback {
    public SetTitleEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(mJsonString);
                    // title is required: getString throws without it, and the title stays as it
                    // was.
                    String title = json.getString("title");
                    // type defaults to 1 when absent, so a payload holding only a title of Loan is
                    // applied with align 1.
                    int align = json.optInt("type", 1);
                    if (mCustomWebView != null)
                        mCustomWebView.setTitle(align, title);
                } catch (JSONException e) {
                    AppLogger.logError("setTitle----->", "type_caught_exception", e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
