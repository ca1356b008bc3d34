/*
 * Builds and sends the hot-events request, whose response is parsed as HotEvent.
 */
package com.ixlelor.bluecollarloan.ui.discover;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

public class HotEventsRequest extends NormalJsonScene{

    public HotEventsRequest() {
        super(HotEvent.class);
    }

    @Override
    public long doScene(NetCallBack callBack, String... extra) {
        setCallBack(callBack);
        setWriteCacheFlag(true);
        setTimeOut(5000,false);
        // The signed body names the message-center action and message type, and sends the push
        // registration ID and stored install time as a string.
        postData = SignedRequest.buildRequest("other", "action", "getWorkNewMessageCenterItemListAction",
                "msg_read_type", "preferential_msg_type", "app_token", JpushUtil.getJPushRegistrationID(),
                "app_install_time", AppPreferences.getInstance().getNewInstallTime() + "");
        // The request runs on the network pool; the id returns at once and the callback fires
        // later.
        NetThreadPool.execute(this);
        return getId();
    }
}
