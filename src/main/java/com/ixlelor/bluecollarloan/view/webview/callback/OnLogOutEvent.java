/*
 * Logs the user out at the page's request. If a push registration id exists, it is uploaded first.
 * The logout request follows, and the local UserSession is cleared only when the server reports
 * success. A failure shows a toast and leaves the user signed in. The two requests are started in
 * that order, but nothing here waits for the upload to finish.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.jpush.DoPushUploadTokenScene;
import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.ui.settings.LogoutScene;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

public class OnLogOutEvent extends WebViewCallback {

    public OnLogOutEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        final String jpushId = JpushUtil.getJPushRegistrationID();
        if (!TextUtils.isEmpty(jpushId)) {
            DoPushUploadTokenScene uploadScene = new DoPushUploadTokenScene();
            // No callback is passed, so the upload's outcome is ignored.
            uploadScene.doScene(null, jpushId);
        }

        LogoutScene logoutScene = new LogoutScene();
        logoutScene.doScene(new NetCallBack() {
            @Override
            public void onFailed(int errorType, String errorMsg, NetSceneBase scene) {
                DialogUtils.showToast("退出登录失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase scene) {
                // The session is cleared only after the server confirms, so a failed logout keeps
                // the local login.
                UserSession.getInstance().logout();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
