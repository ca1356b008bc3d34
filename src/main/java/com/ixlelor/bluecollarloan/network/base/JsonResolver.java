/*
 * Turns a server reply into result fields. For a JSONObject, parse handles the envelope: it reads
 * result and res_info, and only when result is 0 does it apply the system block to the shared
 * UserSession and ServerTime and pass the data object to the subclass's parseData. For a File,
 * parse hands it straight to parseData. The static sessionStamp is shared by every resolver, so
 * only a reply with a higher id than the last applied one updates the session.
 */
package com.ixlelor.bluecollarloan.network.base;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.user.UserSession;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *系统返回json 的解析器
 */
public abstract  class JsonResolver<T> {
    public int resultCode;
    public String resultInfo;
    protected String tag = getClass().getSimpleName();
    /**
     * When true, a successful reply skips the system block and goes straight to data parsing.
     */
    public boolean skipSession = false;


    /**
     * Any t that is neither a JSONObject nor a File returns false and leaves resultCode and
     * resultInfo unchanged.
     */
    public boolean parse(T t, long id) {

        boolean result = false;
        if (t instanceof JSONObject) {
            result = parseJson((JSONObject) t, id);
        }
        if (t instanceof File) {
            try {
                result = parseData(t);
            } catch (Exception e) {
                resultCode = -6;
                resultInfo = "文件解析失败";
            }
        }
        return result;
    }

    private boolean parseJson(JSONObject jobj, long id) {
        boolean result = false;
            JSONObject dataObj = null;
            try {
                resultCode = jobj.getInt("result");
                resultInfo = jobj.getString("res_info");
                if (resultCode == 0) {
                    // Example: with sessionStamp 5, a reply with id 4 leaves the session alone,
                    // while id 6 updates it and sets sessionStamp to 6.
                    if (sessionStamp<id&&!skipSession) {
                        JSONObject sysObj = jobj.getJSONObject("system");
                        UserSession session = UserSession.getInstance();
                        session.setSessionId(sysObj.getString("session_id"));
                        session.setToken(sysObj.getString("token_id"));
                        session.setUid(sysObj.getString("uid"));
                        sessionStamp = id;
                        // time_stamp is in seconds, so it is multiplied by 1000. Example: server
                        // 1000 s against local 999500 ms gives an offset of 500 ms.
                        ServerTime.setOffset(sysObj.getLong("time_stamp") * 1000 - System.currentTimeMillis());
                        int needLogin = sysObj.getInt("need_login");
                        if (needLogin == 1) {
                            try {
                                BaseActivity.getTopActivity().doNotLoginEvent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dataObj = jobj.getJSONObject("data");
                    result = parseData((T) dataObj);
                }
            } catch (Exception e) {
                // A missing key, a wrong type or an exception from parseData all end here as -1
                // with the exception text.
                resultCode = -1;
                resultInfo = e.toString();
                e.printStackTrace();
            }
        return result;
    }

    private static long sessionStamp = 0;


    public abstract boolean parseData(T t) throws JSONException;





}
