/*
 * Starts a WeChat payment the page asks for and reports the outcome back to the page. doEvent does
 * all its work on the main thread. It parses mJsonString and registers a pay-result listener on
 * the web view that sends retcode and retmsg to the page's callBackName. It then builds a PayReq
 * from the same JSON and sends it with WechatPayHandler. The listener is registered before the
 * request is sent, so the result has somewhere to go.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.pay.PayResultBroadcastReceive;
import com.ixlelor.bluecollarloan.pay.WechatPayHandler;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class DoWxPayEvent extends WebViewCallback {
    public DoWxPayEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = null;
                    String callBackName = "";
                    try {
                        // Invalid JSON is logged and ends the event before any listener is
                        // registered.
                        jsonObject = new JSONObject(mJsonString);
                        // optString returns a string rather than null when the key is absent.
                        callBackName = jsonObject.optString("callBackName");
                    } catch (JSONException e) {
                        String step = "doWxPay----->";
                        AppLogger.logError(step, "type_caught_exception", e);
                        return;
                    }
                    final String finalCallBackName = callBackName;
                    mCustomWebView.registerWxPay(new PayResultBroadcastReceive.PayResultListener() {
                        @Override
                        public void onPayResult(int result, String desc) {
                            try {
                                if (finalCallBackName != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    // The integer result is sent as a string, so 0 becomes "0".
                                    jsonObject.put("retcode", "" + result);
                                    jsonObject.put("retmsg", desc);
                                    // 回调通知H5
                                    loadCallback(finalCallBackName, jsonObject);
                                }
                            } catch (JSONException e) {
                                String step = "onPayResult----->";
                                AppLogger.logError(step, "type_caught_exception", e);
                            }
                        }
                    });
                    WechatPayHandler wechatPayHandler = new WechatPayHandler(mActivity);
                    PayReq payReq = new PayReq();
                    // appid and package are optional and fall back to defaults when the page
                    // leaves them empty.
                    payReq.appId = jsonObject.optString("appid");
                    //默认线上的wxAppid
                    if (TextUtils.isEmpty(payReq.appId)) {
                        // This default is used when the page gives no appid.
                        payReq.appId = "WX_APP_ID_PLACEHOLDER";
                    }
                    payReq.packageValue = jsonObject.optString("package");
                    if (TextUtils.isEmpty(payReq.packageValue)) {
                        payReq.packageValue = "Sign=WXPay";
                    }
                    // The remaining fields are required. getString throws for a missing key, the
                    // outer catch logs it, and no request is sent, though the listener is already
                    // registered.
                    payReq.prepayId = jsonObject.getString("prepayid");
                    payReq.partnerId = jsonObject.getString("partnerid");
                    payReq.nonceStr = jsonObject.getString("noncestr");
                    payReq.sign = jsonObject.getString("sign");
                    payReq.timeStamp = jsonObject.getString("timestamp");
                    wechatPayHandler.sendPayRequest(payReq);
                } catch (Exception e) {
                    String step = "doWxPay----->";
                    AppLogger.logError(step, "type_caught_exception", e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
