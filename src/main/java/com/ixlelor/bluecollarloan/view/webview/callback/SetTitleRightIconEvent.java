/*
 * Sets up the icon or text at the right of a BaseActivity's title bar and sends its clicks back to
 * the web page. The payload gives visibility, an icon type, text content and a callback name. On
 * the main thread these are passed to setTitleRightParams together with a click listener, and each
 * later click calls the page's callback with no data.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Title</b><br>
 * 设置标题栏右侧图标
 */
public class SetTitleRightIconEvent extends WebViewCallback {
    public SetTitleRightIconEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {

        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so a host that is gone or is not a BaseActivity is
                // skipped before any parsing.
                if (mActivity != null && mActivity instanceof BaseActivity) {
                    try {
                        JSONObject json = new JSONObject(mJsonString);
                        // visible must be present as a number: only 1 shows the item, and a
                        // missing key throws, so nothing changes.
                        boolean visible = (json.getInt("visible") == 1);
                        String iconType = json.optString("type");
                        String title = json.optString("content");
                        // Declared final so the click listener below can capture it. The name is
                        // fixed when this request arrives, and an absent key gives an empty name.
                        final String callbackName = json.optString("callBackName");

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadCallback(callbackName, null);
                            }
                        };
                        ((BaseActivity) mActivity).setTitleRightParams(visible, iconType, title, listener);
                    } catch (JSONException e) {
                        AppLogger.logError("setTitleRightIcon----->", "type_caught_exception", e);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
