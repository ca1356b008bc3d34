/*
 * Parses the splash-screen configuration reply. The result code and message are always read, and
 * the display fields are filled only when the result is 0; on failure they keep their defaults.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

public class SplashConfigResponse extends JsonResolver<JSONObject> {

    //展示标记
    public int showFlag;
    //闪屏地址前缀
    public String preUrl;
    //安卓闪屏图片
    public String androidUrl;
    //跳转链接
    public String relationUrl;
    //闪屏驻留时间
    public int flashTime;
    //展示结束时间戳
    public Long deliveryTimeEnd;
    //展示开始时间戳
    public Long deliveryTimeStart;

    @Override
    public boolean parseData(JSONObject data) throws JSONException {
        // getString and getInt throw JSONException if res_info or result is missing, whereas the
        // opt calls below fall back to 0 or an empty string.
        this.resultInfo = data.getString("res_info");
        this.resultCode = data.getInt("result");
        boolean success = this.resultCode == 0;
        if (success) {
            this.showFlag = data.optInt("show_flag");
            this.preUrl = data.optString("pre_url");

            this.androidUrl = data.optString("url_android");
            this.relationUrl = data.optString("relation_url");

            this.flashTime = data.optInt("flash_time");
            // optLong returns 0 for a missing key, so after a successful parse these boxed fields
            // are never null.
            this.deliveryTimeEnd = data.optLong("delivery_time_end");
            this.deliveryTimeStart = data.optLong("delivery_time_start");
        }
        return success;
    }

}
