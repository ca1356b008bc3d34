/*
 * Fetches the splash ad config, checks it against server time, records it in the ad_sp_key
 * preferences and makes sure its image is on disk. requestAd stores the listener in a static field
 * and sends a SplashAdRequest. The response leads to one of three outcomes: the listener fails, an
 * ad is reported ready because the image is already downloaded, or the listener is asked for a
 * longer delay while downloadAd runs. downloadAd sets is_ad_download only after a full write, and
 * SplashActivity reads that flag on its next launch.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.base.ServerTime;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 启动画面广告加载控制器，验证广告是否有效，需不需要下载图片，
 * 有下载动作时会记录标志，以便SplashActivity中用于下次启动时判断图片是否已经下载完成
 */
public class SplashAdLoader {

    /**
     * onAdReady and onAdFailed settle whether an ad is shown; extendDelay only asks the splash to
     * wait longer, because an ad may still arrive.
     */
    public interface SplashAdListener {

        void onAdReady();

        void onAdFailed();

        void extendDelay();
    }

    /**
     * One shared listener: each requestAd replaces it and clearCallback nulls it, so results go to
     * the latest listener or nowhere.
     */
    private static SplashAdListener callback;

    public static void clearCallback() {
        callback = null;
    }

    /**
     * A null listener sends no request. Results are delivered through the static field as it
     * stands when they arrive, not through this argument.
     */
    public static void requestAd(SplashAdListener splashAdListener) {
        // 请求广告配置接口
        if (splashAdListener != null) {
            SplashAdLoader.callback = splashAdListener;
            new SplashAdRequest().doScene(new NetCallBack() {
                @Override
                public void onFailed(int i, String s, NetSceneBase netSceneBase) {
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }

                @Override
                public void onSuccess(JsonResolver jsonResolver, NetSceneBase netSceneBase) {
                    // Server time in seconds, matching the units of the stored delivery window.
                    long now = ServerTime.getServerTime() / 1000;
                    SplashConfigResponse adResponse = (SplashConfigResponse) jsonResolver;
                    // The ad is rejected when missing, switched off (showFlag 0) or outside its
                    // window. A window from 100 to 200 accepts a now of 100 through 200 inclusive.
                    if (adResponse == null
                            || adResponse.showFlag == 0
                            || adResponse.deliveryTimeStart > now
                            || adResponse.deliveryTimeEnd < now) {
                        if (callback != null) {
                            callback.onAdFailed();
                        }
                    } else {
                        //候选广告生效
                        final String adDir = AppPreferences.DOWNLOAD_DIR + File.separator;
                        // androidUrl comes from the server and becomes a file name under the
                        // download directory, so it is checked before anything is stored or
                        // written.
                        final String adPath = adDir + adResponse.androidUrl;
                        // A name such as "../x.png" that resolves outside the download directory
                        // fails the ad before any preference is written.
                        if (!isInsideDir(adDir, adPath)) {
                            if (callback != null) {
                                callback.onAdFailed();
                            }
                            return;
                        }
                        SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences("ad_sp_key", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Read before the editor applies, so it reflects the state left by an
                        // earlier download.
                        boolean adDownloaded = prefs.getBoolean("is_ad_download", false);
                        // 记录广告信息
                        editor.putInt("ad_show_flag", adResponse.showFlag);
                        // flashTime arrives in seconds and is stored in milliseconds.
                        editor.putInt("ad_flash_time", adResponse.flashTime * 1000); // 本地获取时由毫秒返回
                        editor.putLong("ad_start_time", adResponse.deliveryTimeStart);
                        editor.putLong("ad_end_time", adResponse.deliveryTimeEnd);
                        editor.putString("ad_jump_url", adResponse.relationUrl);
                        editor.putString("ad_image_path", adPath);
                        editor.apply();
                        // 检查是否需要下载图片
                        File file = new File(adPath);
                        // The image is fetched again when the file is missing, is not a plain file
                        // or was never marked complete. Any file left by an unfinished write is
                        // deleted first.
                        if (!file.exists() || !file.isFile() || !adDownloaded) {
                            file.delete();
                            // The URL is the server's prefix plus the same name used for the local
                            // file.
                            final String adUrl = adResponse.preUrl + adResponse.androidUrl;
                            if (!TextUtils.isEmpty(adUrl)) {
                                // 通知 启动页：有启动图片待展示，请延长等待
                                if (callback != null) {
                                    // Sent before the download starts so the splash screen can
                                    // lengthen its wait for the image.
                                    callback.extendDelay();
                                }
                                downloadAd(adPath, adUrl);
                            }
                        } else {
                            if (callback != null) {
                                callback.onAdReady();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
     * separator so that, with base /data/ads, the path /data/ads2/x.png does not pass as a prefix
     * match. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 启动图片准备好后,下载到本地,并且标记
     */
    private static void downloadAd(final String path, final String url) {
        // The bitmap is loaded first and then written on the network pool. If any step throws, the
        // error is only printed: no callback fires and the flag stays false, so the splash falls
        // back to its timed navigation.
        ImageUtils.loadBitmap(url, new ImageUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                NetThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;
                        try {
                            File file = new File(path);
                            // Creates the download directory on first use.
                            file.getParentFile().mkdirs();
                            SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences("ad_sp_key", Context.MODE_PRIVATE);
                            // Cleared before the file is opened, so a write cut short leaves the
                            // flag false and the next launch downloads the image again.
                            prefs.edit().putBoolean("is_ad_download", false).apply();
                            fos = new FileOutputStream(file);
                            // Always stored as PNG; the quality value is ignored for PNG. A failed
                            // write leaves the flag false.
                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                throw new IOException("ad image not written");
                            }
                            fos.flush();
                            // Set only after compress succeeded and the stream was flushed.
                            prefs.edit().putBoolean("is_ad_download", true).apply();

                            // 下载到本地成功，立即显示启动图片
                            BaseApp.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread and reads the static field again, in
                                    // case the listener was cleared while the image was being
                                    // written.
                                    if (callback != null) {
                                        callback.onAdReady();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            StreamUtils.closeQuietly(fos);
                        }
                    }
                });
            }
        });
    }
}
