/*
 * Requests the data for the add-card page. doScene sets the callback, turns on writing the reply
 * to cache, builds the signed addBankCard action body and queues itself on NetThreadPool,
 * returning its id. The cache-read policy is whatever the caller set before, and the reply is
 * parsed as BankCardListResponse.
 */
package com.ixlelor.bluecollarloan.ui.wallet.addcard;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 新增银行卡
 */
public class AddBankCardRequest extends NormalJsonScene {

    public AddBankCardRequest() {
        super(BankCardListResponse.class);
    }

    @Override
    public long doScene(NetCallBack netCallBack, String... uris) {
        setCallBack(netCallBack);
        setWriteCacheFlag(true);

        this.postData = SignedRequest.buildRequest("other", "action", "addBankCard");
        NetThreadPool.execute(this);

        return getId();
    }
}
