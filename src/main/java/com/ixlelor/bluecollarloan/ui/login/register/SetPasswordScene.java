/*
 * Sends the chosen login and payment passwords, plus an agent code, to the account module's
 * set-password action as a signed request that never reads the cache.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import cn.tongdun.android.shell.FMAgent;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码
 */
public class SetPasswordScene extends NormalJsonScene {
    public SetPasswordScene() {
        super(JsonResolver.class);
    }

    /**
     * Results arrive through callBack. The returned value is this scene's id, read after the scene
     * is handed to NetThreadPool. The _SUTC cookie carries the app's device id. FMAgent.onEvent is
     * invoked once for the _TDT cookie and again for the tdt body field.
     */
    public long submitPassword(NetCallBack callBack, String password, String payPassword, String agentCode) {
        setUseCacheType(UseCacheType.DO_NOT);
        setCallBack(callBack);
        Map<String, String> postCookie = new HashMap<String, String>();
        postCookie.put("_SUTC", BaseApp.getInstance().getDeviceIdString());
        postCookie.put("_TDT", FMAgent.onEvent(BaseApp.getInstance()));
        setPostCookie(postCookie);
        postData = SignedRequest.buildRequest("account", "action", "userMobileRegisterSetPwd", "passwd", password, "pay_pwd", payPassword, "tdt", FMAgent.onEvent(BaseApp.getInstance()), "agent", agentCode);
        NetThreadPool.execute(this);
        return getId();
    }
}
