/*
 * Parses the card merge-auth reply in two levels. The outer result must be 0. If an auth_ret
 * object is present, its own result and message replace the outer ones.
 */
package com.ixlelor.bluecollarloan.ui.wallet.addcard;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 银行卡业务授权结果
 */
public class BankCardAuthResponse extends JsonResolver<JSONObject> {
    //授权是否成功
    public boolean authorized;
    //授权结果信息
    public String authResult;

    @Override
    public boolean parseData(JSONObject data) throws JSONException {
        boolean success = false;

        this.resultCode = data.getInt("result");
        this.resultInfo = data.getString("res_info");
        // An outer 0 with no auth_ret succeeds with authorized left false. An outer 0 with
        // auth_ret result 0 sets authorized and copies the message into authResult. Any nonzero
        // result fails.
        if (resultCode == 0) {
            JSONObject authRet = data.optJSONObject("auth_ret");
            if (authRet != null) {
                this.resultCode = authRet.getInt("result");
                this.resultInfo = authRet.getString("res_info");
                if (resultCode == 0) {
                    this.authResult = this.resultInfo;
                    this.authorized = true;
                } else {
                    return success;
                }
            }
            success = true;
        }

        return success;
    }
}
