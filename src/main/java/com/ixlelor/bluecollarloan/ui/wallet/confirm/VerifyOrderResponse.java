package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.text.TextUtils;

import com.ixlelor.bluecollarloan.network.ErrorMessages;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证订单返回，成功时带回 url
 */

public class VerifyOrderResponse extends JsonResolver<JSONObject> {

    public String url;


    @Override
    public boolean parseResponse(JSONObject obj) throws JSONException {

        boolean result = false;

        mResultCode = obj.getInt("result");
        mResultInfo = obj.getString("res_info");

        if (mResultCode == 0) {
            url = obj.optString("url").trim();
            result = true;
            if (TextUtils.isEmpty(url)) {
                result = false;
                mResultInfo = ErrorMessages.getMessage(-9);
            }

        }
        return result;

    }
}
