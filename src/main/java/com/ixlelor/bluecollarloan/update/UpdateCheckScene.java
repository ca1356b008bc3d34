/*
 * Sends the signed updateTips request for the Android app with the given system code; the reply is
 * parsed by UpdateCheckResponse and delivered to the callback, and the request id is returned.
 */
package com.ixlelor.bluecollarloan.update;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * 检查更新
 */

public class UpdateCheckScene extends NormalJsonScene{

    public UpdateCheckScene(){
        super(UpdateCheckResponse.class);
    }

    public long requestUpdateTips(NetCallBack netCallBack,String systemcode) {
        setCallBack(netCallBack);
        postData = SignedRequest.buildRequest("other", "action", "updateTips",
                "platform", "wl",
                "app_os", "android",
                "system_code",systemcode);
        NetThreadPool.execute(this);

        return this.getId();
    }
}
