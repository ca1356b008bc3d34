/*
 * Parses the referral-code configuration reply. result and res_info are always read, and the two
 * display flags are set only when result is 0.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 推荐码配置响应
 */
public class AgentCodeConfigResponse extends JsonResolver<JSONObject> {

    /**
     * 是否显示推荐码
     */
    public boolean showAgentCode;
    /**
     * 是否需要推荐码
     */
    public boolean agentCodeRequired;

    @Override
    public boolean parseData(JSONObject jsonObject) throws JSONException {
        boolean success = false;
        resultCode = jsonObject.getInt("result");
        resultInfo = jsonObject.getString("res_info");
        // getInt and getString throw JSONException when their key is missing. A flag is true only
        // for the value 1, and a missing flag key gives 0 through optInt, so false. On a non-zero
        // result both flags stay false and false is returned.
        if (resultCode == 0) {
            success = true;
            showAgentCode = jsonObject.optInt("is_show_agent_code") == 1;
            agentCodeRequired = jsonObject.optInt("is_agent_code_necessary") == 1;
        }
        return success;
    }
}
