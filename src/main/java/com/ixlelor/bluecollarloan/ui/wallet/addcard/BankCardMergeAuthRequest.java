/*
 * Submits the chosen bank code and card number as the signed userCardMergeAuth action; the reply
 * is parsed as BankCardAuthResponse. submit turns off both reading and writing the cache, sets a 7
 * * 1000 timeout and queues itself on NetThreadPool, returning the request id.
 */
package com.ixlelor.bluecollarloan.ui.wallet.addcard;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

/**
 * 银行卡业务授权请求
 */
public class BankCardMergeAuthRequest extends NormalJsonScene {

    public BankCardMergeAuthRequest() {
        super(BankCardAuthResponse.class);
    }

    public long submit(NetCallBack callBack, String bankType, String cardNo) {
        /**
         * 将不使用缓存，不写缓存
         */
        setUseCacheType(UseCacheType.DO_NOT);
        setWriteCacheFlag(false);

        setCallBack(callBack);
        setTimeOut(7 * 1000, false);
        postData = SignedRequest.buildRequest("other", "action", "userCardMergeAuth",
                "bank_type", bankType, "card_no", cardNo);
        NetThreadPool.execute(this);
        return getId();
    }
}
