/*
 * Application class that stores itself and a main-thread Handler in static fields, then sets up
 * the process according to its name. In the main process it reads version and channel data,
 * records the first usage time and prepares web view settings. In most cases it also initializes
 * the third-party SDKs, the logger and a background location lookup that saves coordinates and
 * city into AppPreferences. getInstance, getVersionStr, restartApp and AppPreferences all reach
 * the app through the static instance, so they rely on onCreate having run.
 */
package com.ixlelor.bluecollarloan.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.tongdun.android.shell.FMAgent;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.tools.ApkUtil;
import com.ixlelor.bluecollarloan.tools.ChannelUtils;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.LocationHelper;
import com.ixlelor.bluecollarloan.ui.home.BottomTab;
import com.ixlelor.bluecollarloan.ui.home.GuideType;
import com.ixlelor.bluecollarloan.ui.home.HomeConfigScene;
import com.ixlelor.bluecollarloan.ui.splash.SplashActivity;
import com.google.zxing.client.android.QRCodeConfig;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class BaseApp extends MultiDexApplication {
    private static volatile BaseApp instance;

    private static volatile Handler mainHandler;
    private static volatile String processName;
    /**
     * Defaults that stay in place until initMainProcess overwrites them. In a ":remote" process
     * they keep these values.
     */
    private static volatile String channel = "unknown";
    private static volatile int channelCode = 0;
    private static volatile String versionName = "1.0.0";
    private static volatile String cachedVersionStr;
    private static volatile int versionCode = 0;
    private static volatile String deviceId = "";
    private static volatile Boolean buglyDebugEnabled = false;
    public static volatile ArrayList<BottomTab> bottomTabs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, because later steps such as AppPreferences and
        // getVersionStr reach the application through getInstance().
        instance = this;
        mainHandler = new Handler(getMainLooper());
        processName = DeviceUtil.getCurrentProcessName(this);

        // Processes whose name contains ":remote" skip every step of initMainProcess. An empty or
        // null name is treated as the main process.
        if (!TextUtils.isEmpty(processName) && processName.contains(":remote")) {
            initRemoteProcess();
        } else {
            initMainProcess();
        }
    }

    private void initRemoteProcess() {
    }

    private void initMainProcess() {
        versionName = ChannelUtils.getAppVersion(this);
        versionCode = DeviceUtil.getVersionCode();
        // Runs before the VersionConfig.isUpgraded() checks in initWebView and below.
        VersionConfig.checkVersionUpgrade(versionCode);

        channel = ApkUtil.getChannel("bluecollarloan");
        channelCode = ChannelUtils.getChannelId(channel);
        buglyDebugEnabled = ChannelUtils.isDebugEnabled(this);

        // Called only after the channel and debug flag have been read.
        ChannelUtils.clearMetaData();

        AppPreferences appPreferences = AppPreferences.getInstance();
        // Recorded once, in seconds. Later launches see a non-zero value and keep the first one.
        if (appPreferences.getUsageStartTime() == 0) {
            appPreferences.setUsageStartTime(System.currentTimeMillis() / 1000);
        }

        initWebView();

        // SDKs are skipped only when the app is upgraded and the splash guide is the video type.
        // In that case deviceId stays empty and the channel is not passed to crash reporting or
        // statistics until initSdks runs.
        if (!VersionConfig.isUpgraded() || SplashActivity.defaultGuideType != GuideType.VIDEO) {
            initSdks();
        }
    }

    private void initWebView() {
        if (VersionConfig.isUpgraded()) {
            // After an upgrade the system WebView is forced instead of the QbSdk web engine.
            QbSdk.forceSysWebView();
        }
        new HomeConfigScene().requestConfig(null);
    }

    public void initSdks() {
        // Device id is read first. initLogger runs before initJPush, so the registration-id line
        // that initJPush logs through AppLogger comes after FileLogger has been initialized.
        initDeviceId();
        initBugly();
        initMap();
        initLogger();
        initJPush();
        initFMAgent();
        initQbSdk();
        initQRCode();
        initLbs();
    }

    private void initDeviceId() {
        deviceId = DeviceUtil.getUniqueId(this);
    }

    private void initFMAgent() {
        try {
            FMAgent.init(this, "production");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initQbSdk() {
        QbSdk.preInit(this);
    }


    private void initQRCode() {
        QRCodeConfig.setDebug(false);
    }

    private void initMap() {
        try {
            SDKInitializer.initialize(this);//初始化密钥
        } catch (Exception e) {
            //防止初始化密钥失败,闪退
        }
        // Uses channel, which initMainProcess set before initSdks could run.
        StatService.setAppChannel(this, channel, true);
    }

    private void initBugly() {
        Beta.autoInit = true;
        // Upgrade checks are not started automatically at launch, and Beta initialization is
        // delayed by 1000 ms.
        Beta.autoCheckUpgrade = false;
        Beta.initDelay = 1000;
        Beta.largeIconId = R.drawable.tiqianle_launcher;
        Beta.smallIconId = R.drawable.jpush_statusbar_notification_icon;
        Beta.defaultBannerId = R.drawable.tiqianle_launcher;
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = true;

        Beta.upgradeDialogLayoutId = R.layout.bugly_upgrade_main_dialog;
        Beta.tipsDialogLayoutId = R.layout.bugly_upgrade_tips_dialog;

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(channel);
        // Reports the three-part string from getVersionStr, not the full versionName.
        strategy.setAppVersion(getVersionStr());

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        //设置别名
        JpushUtil.setAlias(this);

        AppLogger.logDebug("JPushInterface.getRegistrationID = " + JPushInterface.getRegistrationID(this));
    }

    private void initLogger() {
        // Level 10 is above every android.util.Log priority, so AppLogger prints nothing to logcat
        // and only FileLogger receives messages.
        AppLogger.setLogLevel(10, true);
    }

    private void initLbs() {
        // Runs on a NetThreadPool worker so startup does not wait for the location result.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives the worker thread a Looper so Handlers can be created on it. On a
                    // reused pool thread that already has one, prepare() throws and the catch
                    // below logs it.
                    Looper.prepare();
                    LocationHelper helper = LocationHelper.create();
                    helper.setCallback(new LocationHelper.LocationCallback() {
                        @Override
                        public void onReceive(boolean success, BDLocation loc, ReverseGeoCodeResult.AddressComponent component) {
                            if (success && loc != null) {
                                // Default-locale number format capped at 6 decimals, so a
                                // longitude of 116.4073963 is saved as "116.407396".
                                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                                df.setMaximumFractionDigits(6);

                                String longitude = df.format(loc.getLongitude());
                                String latitude = df.format(loc.getLatitude());
                                String cityName = loc.getCity();

                                // Only a successful result with a location overwrites the saved
                                // coordinates and city. Failed lookups keep the earlier values.
                                AppPreferences.getInstance().setCityLongitude(longitude);
                                AppPreferences.getInstance().setCityLatitude(latitude);
                                AppPreferences.getInstance().setChosenCityName(cityName);

                                AppLogger.logDebug("LBS----->", "Longitude = " + longitude);
                                AppLogger.logDebug("LBS----->", "Latitude = " + latitude);
                                AppLogger.logDebug("LBS----->", "CityName = " + cityName);
                            }
                        }
                    });
                    helper.start();
                } catch (Throwable tr) {
                    AppLogger.logError("initLBS----->", "type_caught_exception", tr);
                }
            }
        });
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public String getChannel() {
        return channel;
    }

    public int getChannelCode() {
        return channelCode;
    }

    public String getDeviceIdString() {
        return deviceId;
    }

    public static String getVersionStr() {
        // Cached after the first success. A failed lookup is not cached, so later calls try again.
        if (!TextUtils.isEmpty(cachedVersionStr)) {
            return cachedVersionStr;
        }

        String versionStr = "1.0.0";
        try {
            BaseApp app = BaseApp.getInstance();
            String packageName = app.getPackageName();
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            String[] split = packageInfo.versionName.split("\\.");
            /*
             * 1.0.1.20160804.3266
             * 取前三位（“.”分割）
             * 1.0.1
             */
            int minLen = Math.min(split.length, 3);

            // Versions with fewer than three parts are kept whole, so "2.3" gives "2.3".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < minLen; i++) {
                sb.append(split[i]);
                if (i < (minLen - 1)) {
                    sb.append(".");
                }
            }
            cachedVersionStr = sb.toString();
            versionStr = cachedVersionStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionStr;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void restartApp() {
        BaseApp app = null;
        try {
            app = BaseApp.getInstance();
            if (app != null) {
                Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                // getLaunchIntentForPackage can return null. The NullPointerException that follows
                // is caught below, so no activity starts.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                app.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
