package com.ixlelor.bluecollarloan.network;

import org.json.JSONObject;

public class JsonResolver extends com.ixlelor.bluecollarloan.network.base.JsonResolver<JSONObject> {
    private JSONObject data;

    @Override
    public boolean parseData(JSONObject resultObj) {
        // A missing "result" reads as 0 through optInt and counts as success. data then holds the
        // reply's data object; on failure it keeps its previous value.
        resultCode = resultObj.optInt("result");
        resultInfo = resultObj.optString("res_info");
        /** 只有resultCode为 0 才取data里的信息 **/
        if (resultCode != 0)
            return false;
        data = resultObj;
        /** 返回成功 **/
        return true;
    }

    public JSONObject getData() {
        return data;
    }
}
