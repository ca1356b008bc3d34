/*
 * Parses the account-check reply into needPicCode, info and code. It returns true only when result
 * is 0 and result_rows is an object.
 */
package com.ixlelor.bluecollarloan.ui.login;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 登录结果返回类型
 */

public class AccountCheckResponse extends JsonResolver<JSONObject> {

    /**
     * These defaults stay in place when parsing stops early, so a failed first parse leaves
     * needPicCode false, info empty and code 0.
     */
    public boolean needPicCode = false;
    public String info = "";
    public int code = 0;
    @Override
    public boolean parseData(JSONObject result) throws JSONException {
        // getInt and getString throw if result or res_info is missing.
        resultCode = result.getInt("result");
        resultInfo = result.getString("res_info");
        if (resultCode != 0) {
            return false;
        }

        // Without result_rows the parse fails even when result is 0. needPicCode is true only for
        // flag 1.
        JSONObject obj = result.optJSONObject("result_rows");
        if(obj != null)
        {
            needPicCode = obj.optInt("flag")==1;
            info = obj.optString("info");
            code = obj.optInt("code");
            return true;
        }
        return false;
    }
}
