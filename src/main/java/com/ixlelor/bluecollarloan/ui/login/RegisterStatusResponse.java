/*
 * Parses whether a phone number is registered and whether verification login is needed, mapping
 * the result code onto the registered and needsVerify flags.
 */
package com.ixlelor.bluecollarloan.ui.login;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 是否注册过返回类型
 */

public class RegisterStatusResponse extends JsonResolver<JSONObject> {

    /**
     * 手机号是否已经注册
     */
    public boolean registered;
    /**
     * 是否需要验证登录
     */
    public boolean needsVerify;

    @Override
    public boolean parseData(JSONObject result) throws JSONException {
        // Starts true, so the verification codes below also count as success.
        boolean success = true;

        // getInt and getString throw if result or res_info is missing.
        resultCode = result.getInt("result");
        resultInfo = result.getString("res_info");
        // These three codes set needsVerify and still return true, leaving registered false.
        if (resultCode == 10002086 || resultCode == 19032086 || resultCode == 19032087) {
            needsVerify = true;
        } else if (resultCode == 0) {
            // is_register must equal 1; a missing field reads as 0 and gives false.
            registered = result.optInt("is_register") == 1;
            success = true;
        } else {
            // Any other nonzero code returns false and leaves both flags as they were, for example
            // a code of 1.
            success = false;
        }

        return success;
    }
}
