/*
 * Hides the host screen's progress indicator when the page asks. The work runs on the main thread
 * and only affects hosts that are BaseActivity.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

public class HideProgressEvent extends WebViewCallback {
    public HideProgressEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only BaseActivity has hideProgress, so any other host ignores the request.
                if (mActivity != null && mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).hideProgress();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
