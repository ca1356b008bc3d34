/*
 * Answers connectivity questions from the system's active network. activeInfo asks
 * ConnectivityManager through the application context, and both isNetworkAvailable and
 * getNetWorkConnectType treat a missing or unconnected network as no network;
 * getNetWorkConnectType then sorts a connected one into Wi-Fi, mobile or other. isUrl and getSsid
 * stand alone.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.ixlelor.bluecollarloan.base.BaseApp;

public class NetWorkInfo {

    public enum NetWorkConnectType {
        CURRENT_NETWORK_CONNECTION_TYPE_NONE,
        CURRENT_NETWORK_CONNECTION_TYPE_WIFI,
        CURRENT_NETWORK_CONNECTION_TYPE_MOBILE,
        CURRENT_NETWORK_CONNECTION_TYPE_OTHER
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when either the service or the active network is missing; callers treat null as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isUrl(String url) {
        // Null or empty is rejected before matching, and matches() requires the whole string to be
        // a URL, not just contain one.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Wi-Fi name as the system gives it (quoted), or null when there is none.
     */
    public static String getSsid() {
        try {
            WifiManager wm = (WifiManager) BaseApp.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // Any exception on the way, such as a missing permission, also gives null.
            return info == null ? null : info.getSSID();
        } catch (Exception e) {
            return null;
        }
    }

    public static NetWorkConnectType getNetWorkConnectType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NetWorkConnectType.CURRENT_NETWORK_CONNECTION_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkConnectType.CURRENT_NETWORK_CONNECTION_TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetWorkConnectType.CURRENT_NETWORK_CONNECTION_TYPE_MOBILE;
        }
        // Connected types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, end up here.
        return NetWorkConnectType.CURRENT_NETWORK_CONNECTION_TYPE_OTHER;
    }
}
