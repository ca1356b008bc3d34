/*
 * Posts a signed hot-words search request through NetThreadPool and parses the reply as
 * SearchPreviousResponse.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

public class HotWordsRequest extends NormalJsonScene {

    public HotWordsRequest() {
        super(SearchPreviousResponse.class);
        // Timeout is 8000 ms.
        setTimeOut(1000 * 8, true);
    }

    public long requestHotWords(NetCallBack callBack) {
        setCallBack(callBack);
        setWriteCacheFlag(true);
        postData = SignedRequest.buildRequest("search", "action", "searchHotWordsAction");
        NetThreadPool.execute(this);
        // Returns the request id so a caller can refer to this request.
        return getId();
    }
}
