/*
 * Acknowledges that a push message arrived. doScene stores the callback and disables caching. It
 * builds postData with action pushReceiveSuc, the given send token, and the current registration
 * id as push_target. It then queues itself on NetThreadPool and returns the scene id.
 */
package com.ixlelor.bluecollarloan.jpush;

import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

public class DoPushReceiveMsgScene extends NormalJsonScene{

	public DoPushReceiveMsgScene() {
		super(JsonResolver.class);
	}

	public long doScene(NetCallBack callback, String pushToken) {
		setCallBack(callback);
		setUseCacheType(UseCacheType.DO_NOT);
		postData = SignedRequest.buildRequest("other", "action", "pushReceiveSuc", "push_token", pushToken, "push_target", JpushUtil.getJPushRegistrationID());

		NetThreadPool.execute(this);
		return getId();
	}
	
	
}
