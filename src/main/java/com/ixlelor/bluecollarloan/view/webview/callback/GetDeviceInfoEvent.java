/*
 * Answers the page's device-info request right away. It builds JSON with the platform, OS version,
 * model and the id from DeviceUtil.getUniqueId, and hands it to setResult.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoEvent extends WebViewCallback {
    public GetDeviceInfoEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String deviceId = DeviceUtil.getUniqueId(mActivity);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platform", "android");
            // The release is appended with no separator, so release "9" gives "android9".
            jsonObject.put("os", "android"+release);
            jsonObject.put("model", model);
            jsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            AppLogger.logError("getDeviceInfo----->", "type_caught_exception", e);
        }

        // If a put fails, the partly filled object is still returned.
        setResult(jsonObject.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
