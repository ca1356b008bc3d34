/*
 * Sends an SMS code check to the account service. The request is signed, carries device cookies,
 * runs on the network thread pool, and its reply is parsed as a LoginResponse and handed to the
 * given callback.
 */
package com.ixlelor.bluecollarloan.ui.login;

import cn.tongdun.android.shell.FMAgent;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证
 */
public class SmsVerifyScene extends NormalJsonScene {

    public SmsVerifyScene() {
        super(LoginResponse.class);
    }

    public void sendSmsVerify(NetCallBack callBack, String smsCode, String verifyType) {
        // No cached reply is used, so every call actually goes out to the server.
        setUseCacheType(UseCacheType.DO_NOT);
        setCallBack(callBack);
        // The cookie map carries the device id string and an FMAgent.onEvent value; a value from
        // the same call is also placed in the body as tdt.
        Map<String, String> cookie = new HashMap<>();
        cookie.put("_SUTC", BaseApp.getInstance().getDeviceIdString());
        cookie.put("_TDT", FMAgent.onEvent(BaseApp.getInstance()));
        setPostCookie(cookie);
        postData = SignedRequest.buildRequest("account", "action", "userSmsVerify",
                "sms_code", smsCode,
                "verify_type", verifyType,
                "tdt", FMAgent.onEvent(BaseApp.getInstance()));
        // All the setters above must run before this call, because the scene then executes
        // asynchronously on the pool.
        NetThreadPool.execute(this);
    }
}
