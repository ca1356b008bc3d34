/*
 * Sends a liveness-check submission to the server. submit records the callback, turns caching off
 * and builds signed post data from the request time and six image strings. It then hands this
 * request to NetThreadPool and returns its id. The constructor names FaceVerifyResponse as the
 * class that parses the reply.
 */
package com.ixlelor.bluecollarloan.face.liveness;

import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;

/**
 * Liveness Detection
 */

public class FaceVerifyRequest extends NormalJsonScene {
    public FaceVerifyRequest() {
        super(FaceVerifyResponse.class);
    }

    public long submit(NetCallBack callBack, String request_time, String imageDelta, String imageBest, String
        image_env, String image_action1, String image_action2, String image_action3) {
        setCallBack(callBack);

        setUseCacheType(UseCacheType.DO_NOT);

        // Arguments after the first form alternating key/value pairs, so each image string travels
        // under its own field name.
        postData = SignedRequest.buildRequest("other", "action",
                                              "ksFaceRecognitionVerify",
                                              "request_time", request_time,
                                              "delta", imageDelta,
                                              "image_best", imageBest,
                                              "image_env", image_env,
                                              "image_action1", image_action1,
                                              "image_action2", image_action2,
                                              "image_action3", image_action3);

        // postData must already be set at this point, because the request is dispatched here.
        NetThreadPool.execute(this);

        return getId();
    }

}
