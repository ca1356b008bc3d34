/*
 * Gathers device, network and app facts. These are an identifier with several fallbacks,
 * connectivity type, carrier name from the IMSI, version code, process name, root signs, installed
 * user apps, and a JSON summary built from several of them. It also builds and launches the system
 * APK install screen. The identifier and the installed-package list are each computed once and
 * then held in static fields.
 */
package com.ixlelor.bluecollarloan.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseApp;

import java.io.File;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    private static final long[] VIBRATE_PATTERN = {300L, 200L, 300L, 200L};

    private DeviceUtil() {
    }


    /**
     * Holds the first identifier computed, even an empty string, so later calls skip every lookup.
     * The null-context return and the missing-TelephonyManager return are not stored here.
     */
    private static String deviceIdCache = null;

    /**
     * Takes the first usable value from ANDROID_ID, then the telephony device id, then the SIM
     * serial, then the subscriber id.
     */
    public static String getUniqueId(Context context) {
        if (deviceIdCache != null) {
            return deviceIdCache;
        }

        if (context == null) {
            return "";
        }

        String deviceId = null;
        try {
            // 获取 ANDROID_ID
            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = null;
            } else {
                deviceId = deviceId.trim();
            }

            // An ANDROID_ID that is empty, all zeros such as "0000", or the value shared by many
            // devices counts as unusable.
            if (deviceId == null || TextUtils.isEmpty(deviceId.trim()) || TextUtils.isEmpty(deviceId.replaceAll("0", "")) || "9774d56d682e549c".equals(deviceId)) {
                // 如果ANDROID_ID 有问题则尝试别的方式
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null == tm) {
                    // Build.SERIAL is returned directly here and is not cached.
                    return Build.SERIAL;
                }
                // 获取device id
                deviceId = tm.getDeviceId();

                // A telephony id equal to the rejected constant is replaced with Build.SERIAL.
                if ("9774d56d682e549c".equals(deviceId)) {
                    deviceId = Build.SERIAL;
                }

                if (TextUtils.isEmpty(deviceId)) {
                    // 获取sim卡序列号
                    deviceId = tm.getSimSerialNumber();
                }
                if (TextUtils.isEmpty(deviceId)) {
                    // 获取Subscriber id
                    deviceId = tm.getSubscriberId();
                }
            }

            // When every source yields null, the constant itself becomes the identifier.
            if (deviceId == null) {
                deviceId = "9774d56d682e549c";
            } else {
                deviceId = deviceId.trim();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (deviceId == null) {
            deviceId = "";
        }

        deviceIdCache = deviceId;
        return deviceIdCache;
    }

    public static boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports itself available. A missing
            // ConnectivityManager gives false.
            result = networkInfo != null && networkInfo.isAvailable();
        }
        return result;
    }

    public static boolean isMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only the active network's type is compared, so a device with both radios reports just
        // the one in use. No active network gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getCarrierName() {
        String carrier = null;
        TelephonyManager tm = (TelephonyManager) BaseApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // An IMSI begins with a 3-digit country code and a 2-digit network code, so a 5-character
        // prefix picks the operator. For example, 46001 maps to the second name.
        String imsi = tm.getSubscriberId();

        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004") || imsi.startsWith("46007") || imsi.startsWith("46008"))
            {
                // 中国移动
                carrier = "中国移动";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
                // 中国联通
                carrier = "中国联通";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                // 中国电信
                carrier = "中国电信";
            }
        }

        // An empty IMSI or an unlisted prefix gives "".
        return carrier == null ? "" : carrier;
    }

    /* 获取版本号 */
    public static int getVersionCode() {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {

            Context context = BaseApp.getInstance();
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", e.toString());
        }
        return versionCode;
    }


    /**
     * 创建安装Apk的Intent
     *
     * @param file 安装文件绝对路径
     */
    public static Intent buildInstallIntent(String file, Context ctx) {
        // A null or empty path throws an Error, not an Exception.
        if (file == null || file.equals("")) throw new AssertionError();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 启动系统安装界面安装Apk
     *
     * @param file 安装文件绝对路径
     */
    public static void installApk(String file, Context ctx) {
        ctx.startActivity(buildInstallIntent(file, ctx));
    }

    public static String getCurrentProcessName(Context context) {
        return getProcessName(context, android.os.Process.myPid());
    }

    /**
     * 获取运行中的进程名字
     */
    public static String getProcessName(Context context, int pid) {
        // Returns null for a null context or pid 0, a missing ActivityManager, an empty process
        // list, or a pid not found in the list.
        if (null == context || 0 == pid) {
            return null;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> lRunningAppProcessInfoList = am.getRunningAppProcesses();
        if (null == lRunningAppProcessInfoList || 0 == lRunningAppProcessInfoList.size()) {
            return null;
        }

        // Linear search in which the first process with a matching pid wins.
        for (ActivityManager.RunningAppProcessInfo lRunningAppProcessInfo : lRunningAppProcessInfoList) {
            if (lRunningAppProcessInfo.pid == pid) {
                return lRunningAppProcessInfo.processName;
            }
        }

        return null;
    }

    public static JSONObject buildDeviceInfo() {
        JSONObject obj = new JSONObject();
        // The root check runs before the try, so it is done even if a later put fails.
        int rootInt = isRooted() ? 1 : 0;
        // Any exception stops the remaining keys from being filled, and the partly filled object
        // is still returned.
        try {
            //平台：ios/android
            obj.put("app_system", "android");
            //Android是否root:rooted is 1 or not_rooted is 0
            obj.put("app_is_root", rootInt);
            //Android版本
            obj.put("app_system_version", BaseApp.getOsVersion());
            //客户端的版本号
            obj.put("app_version", BaseApp.getVersionStr());
            //客户端渠道
            obj.put("app_channel", BaseApp.getInstance().getChannelCode());
            //客户端坐标
            obj.put("latitude", AppPreferences.getInstance().getCityLatitude());
            obj.put("longitude", AppPreferences.getInstance().getCityLongitude());
            //客户端imei号
            obj.put("imei", getImei());
            // 客户端wifi信息
            if(NetWorkInfo.getSsid()!= null)
                obj.put("wifi", NetWorkInfo.getSsid().replace("\"",""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Built once and then reused. Because it is assigned before the scan, a failure midway leaves
     * the partial list cached for the rest of the process.
     */
    private static JSONArray userPackages;
    
    public static JSONArray getUserPackageList() {
        if(null == userPackages){
            Context context = BaseApp.getInstance();
            userPackages = new JSONArray();

            try {
                List<PackageInfo> pakList = context.getPackageManager().getInstalledPackages(0);

                for (int i = 0; i < pakList.size(); i++) {
                    PackageInfo temp = pakList.get(i);
                    // Keeps packages without FLAG_SYSTEM, meaning apps outside the system image.
                    // Updated system apps still carry the flag, so they are excluded.
                    if ((temp.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String packName = temp.applicationInfo.packageName;
                        userPackages.put(packName);
                    }
                }

            } catch (Exception e) {
                AppLogger.logError("getAppPackageList----->", "type_caught_exception", e);
            }
        }
        return userPackages;
    }
    /**
     * 获取手机IMEI
     */
    public static String getImei() {
        TelephonyManager TelephonyMgr = (TelephonyManager) BaseApp.getInstance().getSystemService
                (Context.TELEPHONY_SERVICE);

        // Returns the literal string "null" when the service is missing, while getDeviceId itself
        // can return a real null.
        return TelephonyMgr != null ? TelephonyMgr.getDeviceId() : "null";
    }

    /**
     * 判断设备是否root
     */
    public static boolean isRooted() {
        // Reports root if any of three signs is present: test-keys in the build tags, a
        // Superuser.apk, or an su binary in a common bin directory. Any Throwable yields false.
        try {
            // Get from build info
            boolean buildTags = android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys");
            // Check if Superuser.apk exists
            boolean suExists = new File("/system/app/Superuser.apk").exists();
            // Check for su binary
            boolean superSuExists = false;
            String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (String path : paths) {
                if (new File(path + "su").exists()) {
                    superSuExists = true;
                    break;
                }
            }
            // Combine all
            return buildTags || suExists || superSuExists;
        } catch (Throwable e) {
        }
        return false;
    }

}
