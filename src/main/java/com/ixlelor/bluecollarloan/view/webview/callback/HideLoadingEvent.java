/*
 * Hides the web view's loading indicator when the page asks. The work is posted to the main thread
 * and is skipped if there is no web view.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

public class HideLoadingEvent extends WebViewCallback {
    public HideLoadingEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCustomWebView != null) {
                    mCustomWebView.hideLoading();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
