/*
 * Makes the base title bar visible when the web page asks. doEvent posts to the main-thread
 * handler and, if the attached activity is a BaseActivity at that moment, calls
 * setBaseTitleVisibility(true); other hosts are left unchanged.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

/**
 * <b>Title</b><br>
 * 显示标题栏
 */
public class ShowTitleEvent extends WebViewCallback {

    public ShowTitleEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).setBaseTitleVisibility(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
