/*
 * Opens SettingActivity when the web page asks for the settings center. doEvent posts the launch
 * to the main-thread handler, so it always runs on the UI thread.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.ui.settings.SettingActivity;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

/**
 * <b>Title</b><br>
 * 开启设置中心
 */
public class OpenSettingActivityEvent extends WebViewCallback {
    public OpenSettingActivityEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the activity is read when the post runs, not
                // when it was queued; with none attached nothing opens.
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
