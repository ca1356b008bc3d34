/*
 * Sends the signed search-service call that fetches filter options for a keyword and search URL.
 * The reply is parsed into FilterListResponse and handed to the callback passed in. requestFilters
 * queues the request on the network pool and returns its id straight away, before any reply.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;

public class FilterListRequest extends NormalJsonScene {

    public FilterListRequest() {
        super(FilterListResponse.class);
        this.setTimeOut(8000, false);
    }

    public long requestFilters(NetCallBack callBack, String searchKey, String searchUrl) {

        setCallBack(callBack);

        postData = SignedRequest.buildRequest("search",
                "action", "getFilterListAction",
                "key_word", searchKey,
                "search_url", searchUrl);
        NetThreadPool.execute(this);
        return getId();
    }

}
