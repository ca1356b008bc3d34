/*
 * Sends one location record for an order to the server. doScene stores the caller's callback and
 * builds a signed request for module "order" with action "orderLocationAdd", adding every argument
 * as a key/value pair. It then hands the scene to the network pool to run, and the reply is parsed
 * by the JsonResolver class given to the constructor. Each send needs its own doScene call.
 */
package com.ixlelor.bluecollarloan.view.webview;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.JsonResolver;

/**
 * 添加订单地址的场景
 *
 */
public class AddOrderLocationScene extends NormalJsonScene {

    /**
     * Responses to this scene are read with JsonResolver.
     */
    public AddOrderLocationScene() {
        super(JsonResolver.class);
    }

    /**
     * @param callBack         回调
     * @param location_id      地址位置ID
     * @param mDLatitude       纬度坐标
     * @param lontitude        经度坐标
     * @param radius            半径
     * @param province          省
     * @param city              市
     * @param county            县
     * @param street_id         街道id
     * @param street            街道
     * @param address           地址
     * @param ret_code          定位返回码
     * @param scene_type        场景类型
     */
    public void doScene(NetCallBack callBack, String location_id, String mDLatitude, String lontitude,
                        String radius, String province, String city, String county, String street_id,
                        String street, String address, String ret_code, String scene_type) {
        setCallBack(callBack);
        // Keys are sent exactly as written here, including "mDLatitude" and "lontitude". Renaming
        // a key changes what the server receives.
        postData = SignedRequest.buildRequest("order", "action", "orderLocationAdd",
                "location_id", location_id,
                "mDLatitude", mDLatitude,
                "lontitude", lontitude,
                "radius", radius,
                "province", province,
                "city", city,
                "county", county,
                "street_id", street_id,
                "street", street,
                "address", address,
                "ret_code", ret_code,
                "scene_type", scene_type
        );
        // The request runs on the pool. postData and the callback must already be set at this
        // point, which is why they are assigned first.
        NetThreadPool.execute(this);
    }
}
