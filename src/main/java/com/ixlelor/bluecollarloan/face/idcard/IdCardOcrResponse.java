/*
 * Parses the OCR reply: it reads the result code and message, and only when the code is 0 fills an
 * IDCardInfo from the result_rows object.
 */
package com.ixlelor.bluecollarloan.face.idcard;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc： 身份证识别结果解析
 */
public class IdCardOcrResponse extends JsonResolver<JSONObject> {
    public IDCardInfo info;

    @Override
    public boolean parseData(JSONObject jsonObject) throws JSONException {
        boolean result = false;
        // getInt and getString throw JSONException when result or res_info is missing.
        this.resultCode = jsonObject.getInt("result");
        this.resultInfo = jsonObject.getString("res_info");
        if(resultCode == 0){
            JSONObject itemsInfoObj =  jsonObject.optJSONObject("result_rows");
            // A success code without result_rows still fails, with resultInfo replaced by a fixed
            // message.
            if (itemsInfoObj == null) {
                this.resultInfo = "服务器返回数据为空";
                return false;
            }
            info = new IDCardInfo();
            // optString returns an empty string for a missing field, so trim() never gets null.
            info.type = itemsInfoObj.optString("type").trim();//类型
            info.name = itemsInfoObj.optString("name").trim();//姓名
            info.number = itemsInfoObj.optString("citizen_id").trim();//证件号码
            info.imageUrl = itemsInfoObj.optString("credit_url").trim();//征信链接
            result = true;

        }

        return result;
    }
}
