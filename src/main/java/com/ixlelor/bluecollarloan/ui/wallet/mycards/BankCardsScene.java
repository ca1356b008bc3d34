/*
 * Sends a signed getBankCard request whose reply is parsed by BankCardsResponse and passed to the
 * given callback, returning the request id.
 */
package com.ixlelor.bluecollarloan.ui.wallet.mycards;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 我的银行卡请求场景
 */

public class BankCardsScene extends NormalJsonScene {

    public BankCardsScene(){
        super(BankCardsResponse.class);
    }

    @Override
    public long doScene(NetCallBack callback, String... postParams) {

        setCallBack(callback);
        // This reply is written to the cache, so a later scene using USE_IF_EXIST can be served
        // from it.
        setWriteCacheFlag(true);
        postData = SignedRequest.buildRequest("other","action","getBankCard");
        NetThreadPool.execute(this);
        return this.getId();

    }
}
