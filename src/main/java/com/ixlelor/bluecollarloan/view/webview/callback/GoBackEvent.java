/*
 * Handles the page's back request on the main thread. If the web view has history it steps back.
 * Otherwise it closes the hosting activity, except when the host is HomeActivity. BaseActivity
 * hosts close through finishSlippy; other hosts call finish and then apply the slide-back
 * animation.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

public class GoBackEvent extends WebViewCallback {
    public GoBackEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override public void run() {
                if (mCustomWebView.canGoBack()) {
                    mCustomWebView.goBack();
                } else {
                    //首页也是有activity的 当返回到首页时就不需要执行finish
                    if (mActivity instanceof HomeActivity) {

                    } else if (mActivity != null) {
                        if(mActivity instanceof BaseActivity){
                            ((BaseActivity) mActivity).finishSlippy();
                        }else {
                            mActivity.finish();
                            // The transition is set right after finish, so the closing uses the
                            // slide-back animations.
                            mActivity.overridePendingTransition(R.anim
                                            .slide_previous_enter,
                                    R.anim.slide_previous_exit);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
