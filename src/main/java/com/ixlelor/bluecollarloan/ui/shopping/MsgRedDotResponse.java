/*
 * Parses the red-dot reply. "result" and "res_info" are required, and only a result of 0 counts as
 * success and sets needRedDot.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

public class MsgRedDotResponse extends JsonResolver<JSONObject>{

    public Boolean needRedDot;

    public MsgRedDotResponse(){}

    @Override
    public boolean parseData(JSONObject root) throws JSONException {

        boolean isSuccess = false;
        resultCode = root.getInt("result");
        resultInfo = root.getString("res_info");

        if (resultCode == 0) {
            isSuccess = true;
            // optInt gives 0 when the key is missing, so a missing flag means no dot; after a
            // failed reply needRedDot stays null.
            needRedDot = root.optInt("need_red_dot") == 1;

        }
        return isSuccess;
    }
}
