/*
 * Requests one page of personal messages, starting at the given offset, and parses the reply as a
 * MessageListResponse.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

public class PersonalMsgListScene extends NormalJsonScene {
    public PersonalMsgListScene() {
        super(MessageListResponse.class);
    }

    public long loadMessages(NetCallBack callBack, String offset) {
        setCallBack(callBack);
        // Replies are written to cache, but whether a cached copy is read is left to the caller's
        // setUseCacheType call before this method. The request carries the JPush registration id
        // and the app's recorded install time along with the offset.
        setWriteCacheFlag(true);
        setTimeOut(10000, false);
        postData = SignedRequest.buildRequest("other", "action", "getWorkPersonMessageListAction" ,
                "msg_read_type",  "personal_msg", "app_token",
                JpushUtil.getJPushRegistrationID(), "app_install_time", AppPreferences.getInstance().getNewInstallTime() + "" , "offset", offset + "");
        NetThreadPool.execute(this);
        return getId();
    }
}
