/*
 * Parses the order-verification reply: reads the result code and message, and on a zero code takes
 * the trimmed url, treating a missing or blank url as failure.
 */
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
    public boolean parseData(JSONObject obj) throws JSONException {

        boolean result = false;

        resultCode = obj.getInt("result");
        resultInfo = obj.getString("res_info");

        // Only code 0 counts as success; any other code returns false and keeps the server's
        // res_info.
        if (resultCode == 0) {
            url = obj.optString("url").trim();
            result = true;
            if (TextUtils.isEmpty(url)) {
                result = false;
                resultInfo = ErrorMessages.getMessage(-9);
            }

        }
        return result;

    }
}
