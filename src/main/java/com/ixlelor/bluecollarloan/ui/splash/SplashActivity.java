/*
 * Launch screen that starts early checks and then routes the user. onCreate runs a background
 * signature check, registers with the WeChat SDK and calls startSplashFlow. That method sends
 * first-run users to a guide activity and everyone else through the ad path: a server ad request,
 * a check of the ad cached in preferences and a delayed fallback. All routes meet in navigateNext,
 * whose navigated flag lets only one of them start HomeActivity with the chosen layer.
 * SplashAdLoader reports back through the SplashAdListener methods, and onDestroy clears that
 * callback.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.VersionConfig;
import com.ixlelor.bluecollarloan.jni.JNIUtils;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.ui.home.GuideType;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 启动页
 *
 * 用于：提前做些初始化操作,然后进入引导页或首页
 */
public class SplashActivity extends Activity implements SplashAdLoader.SplashAdListener {

    private long startTime;
    /**
     * Minimum time the splash stays up before a non-immediate navigation; extendDelay raises it
     * from 2000 to 3000 ms while an ad image downloads.
     */
    public long splashDelayMs = 2000;
    /**
     * Picks the ad layer over the splash layer in navigateNext. It is set when a cached ad file is
     * found or when the loader reports an ad ready.
     */
    public volatile boolean adShown = false;
    /**
     * Set by the first navigateNext call that gets past its delay check; every later call, delayed
     * or immediate, then does nothing.
     */
    private volatile boolean navigated = false;
    private volatile boolean guideShown = false;

    private boolean adDownloaded;
    private SharedPreferences prefs;
    private SplashConfigResponse adInfo;

    /**
     * Fixed to VIDEO, so showGuide opens VideoGuideActivity rather than ImgGuideActivity.
     */
    public static final GuideType defaultGuideType = GuideType.VIDEO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logDebugFormat("", "%s.%s", getClass().getSimpleName(), "onCreate()");

        navigated = false;
        // Base time for navigateNext's elapsed check. Divided by 1000, it is also the "now" used
        // to test the cached ad's window.
        startTime = System.currentTimeMillis();

        // 检查包签名
        verifySignature();
        // 把 App 注册到微信
        registerWechat();
        // 开启启动画面流程
        startSplashFlow();
    }

    private void verifySignature(){
        // Runs off the main thread; when the native check fails, the whole process is killed
        // rather than only this activity finishing.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!JNIUtils.checkSign(BaseApp.getInstance())) {
                    Process.killProcess(Process.myPid());
                } else {
                    AppLogger.logDebug( "SplashActivity----->success");
                }
            }
        });
    }

    private void registerWechat(){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The install time is recorded before either branch. The fallback posted here captures the
     * delay current at posting time (2000 ms). If extendDelay later raises the delay to 3000 ms,
     * that run sees 2000 ms elapsed against 3000 ms needed and reposts itself for the remaining
     * 1000 ms.
     */
    private void startSplashFlow(){
        AppPreferences.getInstance().recordInstallTimeIfAbsent();
        if (!VersionConfig.hasShownGuide()) {
            showGuide();
        } else {
            // The request is asynchronous, so its callbacks can land before or after the cached
            // check below; navigated decides which one wins.
            SplashAdLoader.requestAd(this);
            loadAdConfig();
            BaseApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 去首页
                    navigateNext(false);
                }
            }, splashDelayMs);
        }
    }

    /**
     * Rebuilds the ad window from what SplashAdLoader stored on an earlier launch. The times are
     * in seconds, and the window is open only strictly between start and end. A valid window, a
     * set download flag and an existing file together show the ad at once through
     * navigateNext(true), skipping the remaining delay.
     */
    private void loadAdConfig(){
        prefs = BaseApp.getInstance().getSharedPreferences("ad_sp_key", MODE_PRIVATE);

        adInfo = new SplashConfigResponse();
        adInfo.showFlag = prefs.getInt("ad_show_flag", 0);
        if (adInfo.showFlag != 0) {
            adInfo.deliveryTimeStart = prefs.getLong("ad_start_time", 0);
            adInfo.deliveryTimeEnd = prefs.getLong("ad_end_time", 0);
            adDownloaded = prefs.getBoolean("is_ad_download", false);
            if (adDownloaded && adInfo.deliveryTimeEnd > startTime / 1000 && adInfo.deliveryTimeStart < startTime / 1000) {
                // 广告有效且图片下载完毕,立即显示
                String adPath = prefs.getString("ad_image_path", "");
                File file = new File(adPath);
                if (file.exists() && file.isFile()) {
                    adShown = true;
                    navigateNext(true);
                }
            }
        }
    }

    /**
     * The check-and-set of guideShown runs under the lock, so two calls cannot both start a guide.
     * The method clears is_show_layer, the flag that launchHome sets to true.
     */
    private synchronized void showGuide(){
        if (!guideShown) {
            guideShown = true;
        }else {
            return;
        }

        BaseApp.getInstance().getSharedPreferences("home_layer_flag", MODE_PRIVATE)
                .edit().putBoolean("is_show_layer", false).apply();
        if (defaultGuideType == GuideType.VIDEO) {
            startActivity(new Intent(this, VideoGuideActivity.class));
            finishWithoutAnim();
        } else {
            startActivity(new Intent(this, ImgGuideActivity.class));
            finishWithGuideAnim();
        }
    }

    /**
     * With immediateToHome false and the delay not over, it reposts itself for the remainder:
     * called at 500 ms with a 2000 ms delay, it runs again after 1500 ms. With true it proceeds at
     * once. The first call to get past this point sets navigated, and adShown then chooses between
     * the ad and splash layers.
     */
    public synchronized void navigateNext(boolean immediateToHome){
        if (!navigated) {
            if (!immediateToHome) { // 在闪屏时间内，以onCreate方法和广告显示方法为节点，检查是否可以跳转下一页
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < splashDelayMs) {
                    BaseApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateNext(false);
                        }
                    }, splashDelayMs - elapsed);
                    return;
                }
            }
            navigated = true;
            if (adShown) { // 广告已显示
                launchHome("show_ad_layer");
            } else {
                launchHome("show_splash_layer");
            }
        }
    }

    /**
     * 启动首页,并且显示对应浮层
     */
    private void launchHome(String layerType) {
        // A null, empty or blank layer name falls back to the splash layer, so the extra below
        // always uses a known key.
        if (layerType == null || layerType.length() == 0 || layerType.trim().length() == 0) {
            layerType = "show_splash_layer";
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // The layer name is itself the extra key, with the value true.
        intent.putExtra(layerType, true);
        // 存侧边栏数据
        if (BaseApp.bottomTabs != null && BaseApp.bottomTabs.size() > 0) {
            intent.putParcelableArrayListExtra("sidebar_items", BaseApp.bottomTabs);
        }

        BaseApp.getInstance().getSharedPreferences("home_layer_flag", MODE_PRIVATE)
                .edit().putBoolean("is_show_layer", true).apply();

        // show_splash_layer 冷启动:启动页->首页 (闪屏页退出没有动画)
        // show_ad_layer     冷启动:启动页->首页 (闪屏页退出有动画)
        startActivity(intent);

        // Only the splash layer finishes without a transition; the ad layer and any other name use
        // the fade.
        if("show_splash_layer".equals(layerType)){
            finishWithoutAnim();
        } else {
            finishWithGuideAnim();
        }
    }

    public void finishWithoutAnim(){
        finish();
        // Passing 0 and 0 right after finish removes the transition animation.
        overridePendingTransition(0, 0);
    }

    public void finishWithGuideAnim(){
        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不响应后退键
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void extendDelay() {
        // Only the fixed delay grows; navigateNext reads the new value on its next elapsed check.
        splashDelayMs = 3000;
    }

    @Override
    public void onAdReady() {
        adShown = true;
        // Immediate, so the ad is not held back by the rest of the splash delay; if navigation
        // already happened, navigated makes this do nothing.
        navigateNext(true);
    }

    @Override
    public void onAdFailed() {
        // 广告请求失败或广告无效
        navigateNext(true);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so loader results that arrive later find no callback and never reach this
        // finished activity.
        SplashAdLoader.clearCallback();
        super.onDestroy();
        AppLogger.logDebugFormat("", "%s.%s", getClass().getSimpleName(), "onDestroy()");
    }
}
