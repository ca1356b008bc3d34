/*
 * Reads a login reply. The result code and info are always read, and only a zero result counts as
 * success and sets needSetPassword.
 */
package com.ixlelor.bluecollarloan.ui.login;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 登录的应答
 */
public class LoginResponse extends JsonResolver<JSONObject> {
    public boolean needSetPassword;

    @Override
    public boolean parseData(JSONObject content) throws JSONException {
        boolean ret = false;
        resultCode = content.getInt("result");
        resultInfo = content.getString("res_info");
        if (resultCode == 0) {
            // optInt returns 0 for a missing key, so an absent need_set_passwd yields false. Only
            // the value 1 sets the flag to true.
            int needSetPassword = content.optInt("need_set_passwd");
            this.needSetPassword = (needSetPassword == 1);
            ret = true;
        }
        return ret;
    }
}
