/*
 * Wraps the WeChat SDK API, checks that the installed client supports payment before sending a
 * PayReq, and turns SDK responses into a success flag and message for a PayCallback.
 */
package com.ixlelor.bluecollarloan.pay;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatPayHandler implements IWXAPIEventHandler {

    public interface PayCallback {
        void onResult(boolean success, String msg);
    }

    private PayCallback callback;

    private IWXAPI api;
    private Context context;

    public WechatPayHandler(Context context) {
        this.api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        this.context = context;
    }

    public void sendPayRequest(com.tencent.mm.sdk.modelpay.PayReq sdkReq) {
        // 支持支付所需的最低微信API版本
        final int WXSupportThreshold = 570425345;
        // A lower value means the installed WeChat cannot pay, so the request is not sent and the
        // callback gets the same message as the toast.
        boolean isPaySupported = api.getWXAppSupportAPI() >= WXSupportThreshold;

        if (!isPaySupported) {
            Toast.makeText(context, "微信版本不支持,请升级至最新版本!", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false, "微信版本不支持,请升级至最新版本!");
            }
        } else {
            api.sendReq(sdkReq);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (callback != null) {
            // In the WeChat SDK errCode 0 means success, and any other code passes its errStr on
            // as the failure message.
            if (resp.errCode == 0) {
                callback.onResult(true, "");
            } else {
                callback.onResult(false, resp.errStr);
            }
        }
    }





}
