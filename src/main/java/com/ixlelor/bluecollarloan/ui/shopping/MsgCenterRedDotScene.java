/*
 * Builds a signed "other" request asking whether the personal message center needs a red dot,
 * tagged with the device's JPush registration ID, and runs it on NetThreadPool; MsgRedDotResponse
 * parses the reply.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;

public class MsgCenterRedDotScene extends NormalJsonScene {

    public MsgCenterRedDotScene() {
        super(MsgRedDotResponse.class);
    }

    @Override
    public long doScene(NetCallBack callback, String... params) {
        // The callback is stored before the scene is queued, because the pool may start the scene
        // at once.
        setCallBack(callback);

        postData = SignedRequest.buildRequest("other",
                "action", "getMsgCenterRedDot",
                "msg_read_type", "personal_msg",
                "app_token", JpushUtil.getJPushRegistrationID());

        NetThreadPool.execute(this);
        return this.getId();
    }
}
