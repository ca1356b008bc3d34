/*
 * Parses the verify reply. result and res_info are always read, and request_time is read only when
 * result is 0. A nonzero result returns false and leaves requestTime untouched.
 */
package com.ixlelor.bluecollarloan.face.liveness;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liveness Detection
 */

public class FaceVerifyResponse extends JsonResolver<JSONObject> {
    public String requestTime = null;

    @Override
    public boolean parseData(JSONObject jsonObject) throws JSONException {
        resultCode = jsonObject.getInt("result");
        resultInfo = jsonObject.getString("res_info");
        if (resultCode != 0) {
            return false;
        }
        requestTime = jsonObject.optString("request_time");
        return true;
    }
}
