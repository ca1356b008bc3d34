/*
 * Uploads a push token under action appUserUpload. doScene stores the callback, disables caching,
 * builds postData, queues the scene on NetThreadPool and returns its id so a caller can track or
 * match it.
 */
package com.ixlelor.bluecollarloan.jpush;

import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

public class DoPushUploadTokenScene extends NormalJsonScene{

	public DoPushUploadTokenScene() {
		super(JsonResolver.class);
	}

	public long doScene(NetCallBack callback, String pushToken) {
		setCallBack(callback);
		setUseCacheType(UseCacheType.DO_NOT);
		postData = SignedRequest.buildRequest("other", "action", "appUserUpload", "push_token", pushToken);

		NetThreadPool.execute(this);
		return getId();
	}
	
	
}
