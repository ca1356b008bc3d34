/*
 * Posts a signed getPageConfig request on NetThreadPool, parses the reply as HomeConfigResult,
 * writes it to the cache and delivers it to the callback; requestConfig returns the scene id.
 */
package com.ixlelor.bluecollarloan.ui.home;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;

public class HomeConfigScene extends NormalJsonScene {
    public HomeConfigScene() {
        super(HomeConfigResult.class);
    }

    public long requestConfig(NetCallBack callBack) {
        setCallBack(callBack);
        setWriteCacheFlag(true);
        postData = SignedRequest.buildRequest("other", "action", "getPageConfig");
        NetThreadPool.execute(this);
        return getId();
    }
}
