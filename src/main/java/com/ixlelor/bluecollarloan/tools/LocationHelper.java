/*
 * Wraps a location client configured for a single fix: create builds and configures it,
 * setCallback stores the receiver, and start begins requests. On the first result, the inner
 * listener stops the client, discards it and reports success or failure to the callback. Because
 * the client is gone after that, each helper serves one start.
 */
package com.ixlelor.bluecollarloan.tools;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixlelor.bluecollarloan.base.BaseApp;

public class LocationHelper {

    /**
     * 声明LocationClient类实例并配置定位参数
     */
    private LocationClient mLocClient;
    private LocationCallback mLocationCallback;


    private LocationHelper(){

        mLocClient = new LocationClient(BaseApp.getInstance().getApplicationContext());
        LocationReceiver myListener = new LocationReceiver();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests repeat every 1000 ms until the listener stops the client after the first
        // result.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setTimeOut(16000);

        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);

    }

    public static LocationHelper create() {
        return new LocationHelper();
    }

    public void start() {
        mLocClient.start();
    }

    public LocationHelper setCallback(LocationCallback callback) {
        // Set this before start; a result that arrives with no callback is dropped.
        mLocationCallback = callback;
        return this;
    }

    /**
     * 实现定位回调
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            /**
             * 只要定位服务一结束，就终止定位
             */
            if(mLocClient != null){
                mLocClient.stop();
            }
            // After this, mLocClient is null, so start must not be called again on this helper.
            mLocClient = null;

            if (null != mLocationCallback){
                if (bdLocation == null) {
                    mLocationCallback.onReceive(false, null, null);
                } else {
                    // The third argument is always null here.
                    mLocationCallback.onReceive(true, bdLocation, null);
                }
            }

        }
    }

    public interface LocationCallback {
        void onReceive(boolean succeed, BDLocation bdLocation, ReverseGeoCodeResult.AddressComponent addressInfo);
    }

}
