/*
 * Sends a signed, uncached request asking the server whether a referral code exists. The reply is
 * parsed with the generic JsonResolver and handed to the caller's callback once the request has
 * run on the network thread pool.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

/**
 * 推荐码验证网络请求
 */
public class AgentCodeCheckScene extends NormalJsonScene {

    public AgentCodeCheckScene() {
        super(JsonResolver.class);
    }

    public void checkAgentCodeExists(NetCallBack callBack, String agentCode) {
        // Caching is turned off, so every check reaches the server; RegisterActivity builds a
        // fresh instance for each check.
        setUseCacheType(UseCacheType.DO_NOT);
        setCallBack(callBack);
        postData = SignedRequest.buildRequest("account", "action", "isAgentCodeExist", "agent", agentCode);
        NetThreadPool.execute(this);
    }
}
