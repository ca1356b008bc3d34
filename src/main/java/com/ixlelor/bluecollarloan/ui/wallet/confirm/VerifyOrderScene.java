/*
 * Builds and sends the signed order-verification request; the reply is parsed by
 * VerifyOrderResponse and delivered to the caller's callback, and the returned id identifies the
 * request.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 验证订单
 */

public class VerifyOrderScene extends NormalJsonScene {


    public VerifyOrderScene(){
        super(VerifyOrderResponse.class);
    }

    /**
     * 获取验证订单结果场景
     * @param callBack 结果回调
     * @param sku_id 商品id
     * @param amount 提现金额
     * @param card_index 用户银行卡index
     * @param by_fq true: 按月提现(cash_type为by_fq)  false: 按天提现(cash_type为by_day)
     * @param fq_num by_fq为true时为分期数目(fq_num)，否则为提现天数(cash_days)
     * @return 请求id
     */
    public long requestVerifyOrder(NetCallBack callBack, String sku_id, String amount, int card_index, boolean by_fq, int fq_num){

        setCallBack(callBack);
        // The verification result is not written to the cache.
        setWriteCacheFlag(false);
        setTimeOut(8000, false);
        String type;
        String fq;
        // by_fq picks both the cash_type value and the key that carries fq_num: by_fq=false with
        // fq_num=7 sends cash_type=by_day and cash_days=7, while true sends cash_type=by_fq and
        // fq_num=7.
        if(by_fq){
            type = "by_fq";
            fq = "fq_num";
        }else{
            type = "by_day";
            fq = "cash_days";
        }
        postData = SignedRequest.buildRequest("other","action","verifyOrderV1_3",
                "sku_id",sku_id,
                "amount",amount,
                "card_index",card_index + "",
                "cash_type",type,
                fq,fq_num + "");
        NetThreadPool.execute(this);
        return this.getId();
    }

}
