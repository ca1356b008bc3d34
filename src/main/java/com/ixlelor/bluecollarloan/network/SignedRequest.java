/*
 * Builds the JSON body for API calls: a "data" object with the caller's key/value pairs and a
 * "system" object with version, location, session, device and signing fields. buildRequest reads
 * the pairs from varargs and hashes any "check" value with the request time. sign then sorts the
 * pairs by key, concatenates them and gets a signature from JNIUtils.getSign using the device id
 * and that time. The system fields live in one static JSONObject: its fixed entries are filled on
 * the first call, and its session, controller, device, time and scale entries are overwritten on
 * every call.
 */
package com.ixlelor.bluecollarloan.network;

import android.text.TextUtils;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.jni.JNIUtils;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.tools.NetWorkInfo;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedRequest {
    private static JSONObject cachedSystemParams;

    public static String buildRequest(String controller, String... args) {
        // Unix seconds; this t feeds the "check" hash and the signature, and is sent as time_stamp
        // in system.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        // If a put throws, the exception is printed and whatever was added so far is returned,
        // which is "{}" when getSystemParams itself fails.
        JSONObject conntent = new JSONObject();
        try {
            JSONObject system = getSystemParams(controller);
            // Replaces the time_stamp that getSystemParams just wrote, so the value sent matches t
            // even if the second changed between the two reads.
            system.put("time_stamp", t);
            //系统参数设置完毕
            JSONObject data = new JSONObject();

            if (args != null && args.length > 0) {
                // Args are read as key, value pairs. An odd trailing element is ignored, and pairs
                // with an empty key or value are left out, e.g. {"a","1","b",""} yields only a=1.
                int len = args.length / 2;
                for (int i = 0; i < len; i++) {
                    String value = args[2 * i + 1];
                    if (!TextUtils.isEmpty(args[2 * i]) && !TextUtils.isEmpty(args[2 * i + 1])) {
                        if (args[2 * i].equals("check")) {
                            // The check value becomes md5Hex(md5Hex(value) + t) and is written
                            // back into the caller's args array, so sign sees the hashed value
                            // rather than the raw one.
                            value = MD5.md5Hex(value.getBytes()) + t;
                            args[2 * i + 1] = MD5.md5Hex(value.getBytes());
                        }
                        // A repeated key keeps its last value, both here and in sign's TreeMap.
                        data.put(args[2 * i], args[2 * i + 1]);
                    }
                }
            }
            //计算签名
            String signValue = sign(args, t);
            system.put("sign", signValue);

            conntent.put("data", data);
            conntent.put("system", system);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conntent.toString();
    }

    public static String sign(String[] params, String t) {
        StringBuilder sb = new StringBuilder();
        // The comparator matches natural String order, so keys sort by UTF-16 code unit, with
        // uppercase before lowercase.
        TreeMap<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        if (params != null) {
            for (int i = 0; i < params.length / 2; i++) {
                if (!TextUtils.isEmpty(params[i * 2]) && !TextUtils.isEmpty(params[i * 2 + 1])) {
                    map.put(params[i * 2], params[i * 2 + 1]);
                }
            }
        }
        //计算签名
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Pairs are joined with no separators, e.g. {"b","2","a","1"} gives "a1b2".
            sb.append(entry.getKey()).append(entry.getValue());
        }

        //校验签名
        String signedString = JNIUtils.getSign(sb.toString(), BaseApp.getInstance().getDeviceIdString(), t);
        // A "-1" result triggers JNIUtils.checkSign on the app and one retry; the second result is
        // returned whatever it is.
        if (signedString.equals("-1")) {
            //校验不通过
            JNIUtils.checkSign(BaseApp.getInstance());
            signedString = JNIUtils.getSign(sb.toString(), BaseApp.getInstance().getDeviceIdString(), t);
        }

        return signedString;

    }


    private static JSONObject getSystemParams(String controller) throws JSONException {

        UserSession login = UserSession.getInstance();
        // Version, os, channel, coordinates, city and ssid are read only on the first call, so
        // later changes to them are never sent.
        if (cachedSystemParams == null) {
            cachedSystemParams = new JSONObject();
            cachedSystemParams.put("new_version", BaseApp.getVersionStr());
            cachedSystemParams.put("os", "APP_ANDROID");//客户端类型编号,Android
            cachedSystemParams.put("channel", BaseApp.getInstance().getChannelCode());//渠道标示
            cachedSystemParams.put("lo", AppPreferences.getInstance().getCityLongitude());// 经度
            cachedSystemParams.put("la", AppPreferences.getInstance().getCityLatitude());// 纬度
            cachedSystemParams.put("city", AppPreferences.getInstance().getChosenCityName());//城市
            if (NetWorkInfo.getSsid() != null) {
                // Quote characters are stripped from the Wi-Fi name; ssid is left out when getSsid
                // returns null.
                cachedSystemParams.put("ssid", NetWorkInfo.getSsid().replace("\"", ""));//Wi-Fi名
            }
        }
        // Refreshed on every call, so a new login or controller replaces the earlier values in the
        // shared object.
        cachedSystemParams.put("session_id", login.getSessionId());// 会话id
        cachedSystemParams.put("token_id", login.getToken());// 令牌id
        cachedSystemParams.put("uid", login.getUid());// 用户id
        cachedSystemParams.put("controller", controller);//请求类型
        cachedSystemParams.put("machine_code", BaseApp.getInstance().getDeviceIdString()); //机器码
        cachedSystemParams.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
        cachedSystemParams.put("scale", AppPreferences.getInstance().getNetChangeScale());

        // The same instance is returned each time, so values callers put in it, such as time_stamp
        // and sign, stay there until they are overwritten.
        return cachedSystemParams;
    }

}
