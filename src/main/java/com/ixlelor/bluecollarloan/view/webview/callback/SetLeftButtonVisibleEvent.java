/*
 * Shows or hides the back button in the title bar of a BaseActivity when the web page asks.
 * doEvent first checks that an activity of that type is attached and that a payload exists. It
 * then posts the parsing and the view change to the main-thread handler, because the title bar is
 * a view.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Title</b><br>
 * 设置标题栏返回按钮是否可见
 */
public class SetLeftButtonVisibleEvent extends WebViewCallback {
    public SetLeftButtonVisibleEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        // Nothing is posted for an empty or missing payload or for a host that is not a
        // BaseActivity, so these requests are ignored without a log.
        if (mActivity != null && mActivity instanceof BaseActivity && !TextUtils.isEmpty(mJsonString)) {
            BaseApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(mJsonString);
                        String visible = jsonObject.optString("visible");
                        // Only the strings 1 and 0 have an effect: 1 maps to VISIBLE and 0 to
                        // GONE. Any other value, including an absent key read as an empty string,
                        // leaves the button as it is.
                        if ("1".equals(visible)) {
                            ((BaseActivity) mActivity).setLeftButtonVisible(View.VISIBLE);
                        }
                        if ("0".equals(visible)) {
                            ((BaseActivity) mActivity).setLeftButtonVisible(View.GONE);
                        }
                    } catch (JSONException e) {
                        AppLogger.logError("setLeftButtonVisible----->", "type_caught_exception", e);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
