/*
 * Requests the referral-code configuration with a signed, uncached post whose reply is parsed into
 * AgentCodeConfigResponse. doScene ignores its params, queues itself on the network pool and
 * returns the scene id.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

/**
 * 推荐码配置网络请求
 */
public class AgentCodeConfigScene extends NormalJsonScene {

    public AgentCodeConfigScene() {
        super(AgentCodeConfigResponse.class);
    }

    @Override
    public long doScene(NetCallBack callBack, String... params) {
        setUseCacheType(UseCacheType.DO_NOT);
        setCallBack(callBack);
        postData = SignedRequest.buildRequest("other", "action", "getAgentCodeConfig");
        NetThreadPool.execute(this);
        return getId();
    }
}
