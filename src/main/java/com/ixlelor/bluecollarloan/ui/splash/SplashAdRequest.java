/*
 * Network scene for the splash ad config. It is set not to use the cache (DO_NOT) but still to
 * write it. doScene builds a signed "startImg" request body, runs the scene on the network pool
 * and returns its id, with results typed as SplashConfigResponse.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

/**
 * 启动广告请求类
 */
public class SplashAdRequest extends NormalJsonScene {

    public SplashAdRequest() {
        super(SplashConfigResponse.class);
        this.setUseCacheType(UseCacheType.DO_NOT);
    }

    @Override
    public long doScene(NetCallBack netCallBack, String... params) {
        setCallBack(netCallBack);
        setWriteCacheFlag(true);
        postData = SignedRequest.buildRequest("other", "action", "startImg");
        NetThreadPool.execute(this);
        return getId();
    }
}
