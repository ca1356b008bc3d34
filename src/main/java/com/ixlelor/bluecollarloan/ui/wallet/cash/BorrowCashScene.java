/*
 * Fetches the borrowing configuration: doScene stores the callback, turns on cache writing, builds
 * a signed request body, queues itself on NetThreadPool and returns its id, with replies parsed as
 * CashInfoResponse.
 */
package com.ixlelor.bluecollarloan.ui.wallet.cash;

import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 借款信息请求
 */
public class BorrowCashScene extends NormalJsonScene {

    public BorrowCashScene() {
        super(CashInfoResponse.class);
    }

    @Override
    public long doScene(NetCallBack netCallBack, String... strings) {
        setCallBack(netCallBack);
        setWriteCacheFlag(true);

        postData = SignedRequest.buildRequest("other", "action", "getCaseV1_3");


        NetThreadPool.execute(this);

        return getId();
    }
}
