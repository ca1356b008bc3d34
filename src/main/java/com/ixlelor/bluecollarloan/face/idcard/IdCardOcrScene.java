/*
 * Sends a base64 ID-card image and its side type as a signed user action, with caching off, on the
 * shared network pool; the reply is parsed by IdCardOcrResponse.
 */
package com.ixlelor.bluecollarloan.face.idcard;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;

/**
 * Desc: 身份证图像识别请求
 */
public class IdCardOcrScene extends NormalJsonScene {

	public IdCardOcrScene() {
		super(IdCardOcrResponse.class);
	}

	public void queryIdCardOcr(NetCallBack netCallBack,String image,String type) {

		setUseCacheType(UseCacheType.DO_NOT);

		setCallBack(netCallBack);

		// The arguments after the group and action names are key-value pairs: image and type.
		postData = SignedRequest.buildRequest("user", "action", "queryOcrCreditByFace","image",image,"type",type);

		// Runs in the background; the result reaches netCallBack.
		NetThreadPool.execute(this);
	}



}
