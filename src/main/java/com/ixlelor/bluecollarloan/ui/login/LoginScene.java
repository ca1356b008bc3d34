/*
 * Sends the account login request on the network pool and parses the reply as an
 * AccountCheckResponse. The device ID and a Tongdun device token go out as cookies, and the token
 * also goes in the signed body with the user name, password and image code.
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
 * 登录调用接口
 */

public class LoginScene extends NormalJsonScene {

    public LoginScene() {
        // The login response is parsed by AccountCheckResponse.
        super(AccountCheckResponse.class);
    }

    public long login(NetCallBack callBack, String uin, String password, String imgCode) {
        // Login replies are never cached.
        setUseCacheType(UseCacheType.DO_NOT);
        setCallBack(callBack);

        // TDT
        Map<String, String> postCookie = new HashMap<String, String>();
        postCookie.put("_SUTC", BaseApp.getInstance().getDeviceIdString());
        // FMAgent.onEvent is called here and again for the body, so the cookie and the tdt field
        // each get their own call's result.
        postCookie.put("_TDT", FMAgent.onEvent(BaseApp.getInstance()));
        setPostCookie(postCookie);

        // Pairs after "account": action loginV1_6_4, then uin, passwd, img_code and tdt with their
        // values.
        postData = SignedRequest.buildRequest("account", "action", "loginV1_6_4", "uin", uin, "passwd", password, "img_code",
                imgCode, "tdt", FMAgent.onEvent(BaseApp.getInstance()));
        NetThreadPool.execute(this);
        // The request id lets the caller match the callback to this login.
        return getId();
    }
}
