/*
 * Parses the message-center red-dot reply. A nonzero result code returns false and leaves
 * hasRedDot and unreadCount as they were; otherwise both are read and true is returned.
 */
package com.ixlelor.bluecollarloan.ui.home;

import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 消息中心小红点
 */

public class RedDotResponse extends JsonResolver<JSONObject> {

    /**
     * 是否显示小红点
     */
    public boolean hasRedDot;
    /**
     * 消息未读数量
     */
    public int unreadCount;

    @Override
    public boolean parseData(JSONObject result) {
        // Only opt getters are used, so missing fields read as 0 or empty instead of throwing.
        // unreadCount is 0 when absent.
        resultCode = result.optInt("result");
        resultInfo = result.optString("res_info");
        if (resultCode != 0) {
            //这里只考虑成功的情况，不成功的话也是什么都不用干
            return false;
        }

        // Only the value 1 shows the dot; 0, 2 or a missing field all give false.
        hasRedDot = result.optInt("need_red_dot") == 1;

        unreadCount = result.optInt("unread_num");
        return true;
    }
}
