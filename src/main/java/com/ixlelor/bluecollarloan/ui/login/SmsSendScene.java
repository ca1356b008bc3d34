package com.ixlelor.bluecollarloan.ui.login;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 发送短信
 */

public class SmsSendScene extends NormalJsonScene {
    public SmsSendScene() {
        // The response is parsed by RegisterStatusResponse, so needsVerify and registered apply to
        // this call too.
        super(RegisterStatusResponse.class);
    }

    /**
     * The cache type is not set here, and no request id is returned.
     */
    public void sendSms(NetCallBack callback, String mobile, String sendType) {
        setCallBack(callback);
        postData = SignedRequest.buildRequest("account", "action", "userSmsSend",
                "mobile", mobile, "send_type", sendType);
        NetThreadPool.execute(this);
    }
}
