/*
 * Sends the confirm-case request for a given amount and fee id, and delivers the parsed
 * ConfirmBorrowResponse to the callback.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 请求确认借款信息
 * <p>
 */
public class ConfirmBorrowRequest extends NormalJsonScene {

    public ConfirmBorrowRequest() {
        super(ConfirmBorrowResponse.class);
    }

    /**
     * 请求确认借款信息
     *
     * @param netCallBack 回调
     * @param amount      借款金额
     * @param feeId       费率ID
     * @return 请求id
     */
    public long requestConfirmCase(NetCallBack netCallBack, String amount, String feeId) {
        setCallBack(netCallBack);
        // The response is written to the cache, so a later USE_IF_EXIST request can reuse it.
        setWriteCacheFlag(true);
        postData = SignedRequest.buildRequest(
                "other",
                "action", "confirmCase",
                "amount", amount,
                "fee_id", feeId);
        // Runs the request on NetThreadPool and returns the id that identifies this request.
        NetThreadPool.execute(this);
        return getId();
    }
}
