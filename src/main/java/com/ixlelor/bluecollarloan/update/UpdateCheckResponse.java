/*
 * Parses the update-check reply into an UpdateInfo when the result code is 0; otherwise it returns
 * false and leaves updateInfo null.
 */
package com.ixlelor.bluecollarloan.update;

import java.util.ArrayList;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckResponse extends JsonResolver<JSONObject> {
    public UpdateInfo updateInfo;

    @Override
    public boolean parseData(JSONObject response) throws JSONException {
        boolean result = false;
        resultCode = response.getInt("result");
        resultInfo = response.getString("res_info");
        if (resultCode  == 0) {
            JSONObject resultJson = response.optJSONObject("result_rows");
            // Created even when result_rows is missing, so a zero result always gives a non-null
            // updateInfo, holding only its defaults in that case.
            updateInfo = new UpdateInfo();
            if(resultJson != null) {

                    // Both flags are true only for the value 1; a missing field reads as 0 and so
                    // gives false.
                    updateInfo.forceUpdate  = (resultJson.optInt("is_force_update") == 1);   // 是否强制更新
                    updateInfo.needUpdate   = (resultJson.optInt("is_need_update") == 1);   // 是否需要更新
                    updateInfo.content      = resultJson.optString("update_content");   // 更新内容
                    updateInfo.link         = resultJson.optString("update_link");      // 下载地址
                    updateInfo.title        = resultJson.optString("update_title");     // 更新标题
                    updateInfo.versionCode  = resultJson.optString("update_version_code");  // 更新的版本号 也就是 后台的 Android APK的 versionCode,
                    updateInfo.md5          = resultJson.optString("update_md5");       // md5
                    updateInfo.remark       = resultJson.optString("remark");           // 备注
                    updateInfo.systemCode   = resultJson.optInt("system_code");

                    //渠道code
                    String channel = resultJson.optString("channel_code");
                    // channel_code is split on "&": "a&b" gives [a, b], and a missing field gives
                    // a list holding one empty string rather than an empty list.
                    String[] channelcodes = channel.split("\\&");
                    updateInfo.channelCodes = new ArrayList<String>();
                    for(String s : channelcodes){
                        updateInfo.channelCodes.add(s);
                    }
            }
            // Success is returned for any zero result, with or without result_rows.
            result = true;
        }

        return result;
    }
}
