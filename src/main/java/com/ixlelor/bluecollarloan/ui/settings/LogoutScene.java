/*
 * Builds the signed logout request and queues it on the network thread pool; the callback stored
 * here receives the parsed response.
 */
package com.ixlelor.bluecollarloan.ui.settings;

import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * desc:退出登录请求
 */

public class LogoutScene extends NormalJsonScene {

    public LogoutScene() {
        super(JsonResolver.class);
    }

    @Override
    public long doScene(NetCallBack callBack, String... params) {
        setCallBack(callBack);
        postData = SignedRequest.buildRequest("account", "action", "logout");
        NetThreadPool.execute(this);
        // The id is returned as soon as the request is queued, before any response arrives.
        return getId();
    }

}
