/*
 * Posts a signed "search" request for the search-bar text on NetThreadPool and returns the scene's
 * id; SearchBarInfoResponse parses the reply.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;

public class SearchBarInfoScene extends NormalJsonScene {
    public SearchBarInfoScene() {
        super(SearchBarInfoResponse.class);
        // The timeout is set once in the constructor, so it applies to every doScene call on this
        // instance.
        setTimeOut(8000, true);
    }

    @Override
    public long doScene(NetCallBack callback, String... params) {
        setCallBack(callback);
        setWriteCacheFlag(true);

        // params is not read, so every call sends the same request body.
        postData = SignedRequest.buildRequest("search",
                "action", "getSearchBarInfoAction");

        NetThreadPool.execute(this);
        return this.getId();
    }
}
