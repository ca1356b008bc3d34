/*
 * Requests the bottom bar's message-centre red-dot state as a signed call, never from cache,
 * including the device's push registration ID.
 */
package com.ixlelor.bluecollarloan.ui.home;

import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

/**
 * 底部消息中心小红点
 */

public class MsgRedDotScene extends NormalJsonScene {
    /**
     * Responses are parsed by RedDotResponse into hasRedDot and unreadCount.
     */
    public MsgRedDotScene() {
        super(RedDotResponse.class);
    }

    @Override
    public long doScene(NetCallBack netCallBack, String... params) {
        setCallBack(netCallBack);
        // Red-dot state must be fresh on each call, so caching is disabled.
        setUseCacheType(UseCacheType.DO_NOT);

        // Parameters follow buildRequest's pairing after the module name: action
        // getMsgCenterRedDot, the two read-type names, and the push ID as app_token.
        postData = SignedRequest.buildRequest("other", "action", "getMsgCenterRedDot",
                "msg_read_type", "preferential_msg_type", "app_token", JpushUtil.getJPushRegistrationID());

        NetThreadPool.execute(this);
        // The returned id lets the caller match the callback to this request.
        return getId();
    }
}
