/*
 * Reports to the server that a push message was opened. doScene stores the callback and turns
 * caching off. It builds postData from "other" followed by alternating name and value strings
 * (action updateWorkPushInfo, message id as index, read flag, type, token). It then queues the
 * scene on NetThreadPool and returns the scene id.
 */
package com.ixlelor.bluecollarloan.jpush;

import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

public class DoPushOpenedScene extends NormalJsonScene{

	public DoPushOpenedScene() {
		super(JsonResolver.class);
	}

	public long doScene(NetCallBack callback, String msgId, String readFlag, String msg_type, String app_token) {
		setCallBack(callback);
		setUseCacheType(UseCacheType.DO_NOT);
		postData = SignedRequest.buildRequest("other", "action", "updateWorkPushInfo", "index", msgId, "read_flag", readFlag, "msg_type", msg_type, "app_token", app_token);

		NetThreadPool.execute(this);
		return getId();
	}
	
	
}
