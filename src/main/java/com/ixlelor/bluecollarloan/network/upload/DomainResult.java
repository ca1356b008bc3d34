/*
 * Reads the upload server's reply, whose fields sit at the top level instead of inside the result,
 * system and data envelope. parse is therefore overridden and never touches the session. It
 * returns true when retcode, retmsg, domain and src are all present, whatever retcode's value.
 */
package com.ixlelor.bluecollarloan.network.upload;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取服务器路径解析结果: retcode, retmsg, domain, src
 * domain+src=下载地址
 */
public class DomainResult extends JsonResolver<JSONObject>{
    public String domain;
    public String src;
    public String url;

    @Override
    public boolean parse(JSONObject jobj, long id) {
        boolean result = false;
        try {
            resultCode = jobj.getInt("retcode");
            resultInfo = jobj.getString("retmsg");
            domain = jobj.getString("domain");
            src = jobj.getString("src");
            // Plain concatenation: domain "a" and src "b" give "ab".
            url = domain+src;
            result = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The overridden parse never calls this, and it always returns true.
     */
    @Override
    public boolean parseData(JSONObject jsonObject) {

        return true;
    }

}
