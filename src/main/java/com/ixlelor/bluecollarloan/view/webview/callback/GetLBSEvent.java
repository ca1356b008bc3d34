/*
 * Gets one location fix and sends it to the page's JavaScript callback. doEvent creates a
 * LocationHelper, sets its callback and starts it. The callback builds the reply: on success,
 * retcode "0", retmsg "success" and a data object with the coordinates and address parts from
 * BDLocation; otherwise retcode "1" and retmsg "fail". The reply is delivered on the main thread
 * to the callBackName read from mJsonString.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.tools.LocationHelper;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLBSEvent extends WebViewCallback {
    public GetLBSEvent(@NonNull CustomWebView customWebView) {
        super(customWebView);
    }

    @Override
    public void doEvent() {
        LocationHelper locationHelper = LocationHelper.create();
        locationHelper.setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onReceive(boolean success, BDLocation location, ReverseGeoCodeResult.AddressComponent address){
                final JSONObject jsonObject = new JSONObject();
                // A null location counts as a failure even when success is true.
                if (success && location != null) {
                    try {
                        JSONObject locationData = new JSONObject();
                        // Coordinates are sent as strings by concatenation, so 116.4 becomes
                        // "116.4".
                        locationData.put("longitude", "" + location.getLongitude());
                        locationData.put("latitude", "" + location.getLatitude());
                        locationData.put("province", location.getProvince());
                        locationData.put("city", location.getCity());
                        locationData.put("district", location.getDistrict());
                        locationData.put("street", location.getStreet());
                        locationData.put("streetNumber", location.getStreetNumber());

                        jsonObject.put("data", locationData);
                        jsonObject.put("retmsg", "success");
                        jsonObject.put("retcode", "0");
                    } catch (JSONException e) {
                        AppLogger.logError("getLBS----->", "type_caught_exception", e);
                    }
                }else {
                    try {
                        jsonObject.put("retmsg", "fail");
                        jsonObject.put("retcode", "1");
                    } catch (JSONException e) {
                        AppLogger.logError("getLBS----->", "type_caught_exception", e);
                    }
                }
                // Delivery is posted to the main handler, so the web view is only touched there.
                BaseApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String jsCallback = "";
                        try {
                            // The callback name is read only once the fix has arrived. If it is
                            // missing, the name stays empty and loadCallback is still called.
                            jsCallback = new JSONObject(mJsonString).getString("callBackName");
                        } catch (JSONException e) {
                            AppLogger.logError("getLBS----->", "type_caught_exception", e);
                        }
                        loadCallback(jsCallback, jsonObject);
                    }
                });
            }
        });
        locationHelper.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
