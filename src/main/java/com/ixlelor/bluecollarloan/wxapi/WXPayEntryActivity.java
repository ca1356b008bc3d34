/*
 * Receives WeChat's pay result. The SDK handle built in onCreate parses the launching intent, and
 * onNewIntent passes each later one to the same handle; both end in a call to onResp. onResp maps
 * the error code to a PayType code and, only when PayType.sIntentAction is set, broadcasts the
 * code and the error text to this app's own package. It then finishes the activity in every case.
 */
package com.ixlelor.bluecollarloan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.pay.PayType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：把微信的支付结果以广播转发给 PayResultBroadcastReceive
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int code;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = PayType.PAY_SUCCEED;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            code = PayType.PAY_CANCEL;
        } else {
            // Any code other than OK or user-cancel counts as an error, including a null or
            // unknown one.
            code = PayType.PAY_ERROR;
        }
        // With no action set the result is dropped, but the activity still finishes below.
        if (!TextUtils.isEmpty(PayType.sIntentAction)) {
            Intent intent = new Intent(PayType.sIntentAction);
            // Only receivers in this app's package get the broadcast.
            intent.setPackage(getPackageName());
            intent.putExtra("wx_pay_result_code", code);
            intent.putExtra("wx_pay_result_str", resp.errStr);
            sendBroadcast(intent);
        }
        finish();
    }
}
