package com.ixlelor.bluecollarloan.ui.splash;

import android.app.Activity;

/**
 * 开屏广告页（广告现由首页的 HomeLayerView 展示，此页不再启动）
 */
public class SplashAdActivity extends Activity {
}
