/*
 * Image-based first-run guide. If the guide was already shown it goes straight to HomeActivity.
 * Otherwise it shows the guide pager as its whole content and passes itself as the page click
 * handler. Any click reaching onClick leads home, and the pager controller is released in
 * onDestroy.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.VersionConfig;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;

public class ImgGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the guide was skipped, which is why onDestroy checks it before release.
     */
    private GuidePagerController guidePager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarTintOnCreate(false);
        super.onCreate(savedInstanceState);
        // A guide already shown goes straight home. Otherwise the guide is marked as shown first,
        // then displayed.
        if (VersionConfig.hasShownGuide()) {
            enterHome();
        } else {
            VersionConfig.setGuideShown(true);
            guidePager = new GuidePagerController(this);
            guidePager.show(true, null, this);
            // 隐藏标题栏
            setWholeTitleVisibility(false);
            // 本页面不需要侧滑返回
            setSlidingBackEnabled(false);
        }
    }

    private void enterHome() {
        startActivityWithoutRouter(new Intent(this, HomeActivity.class), -1);
        finishWithoutAnim();
    }

    @Override
    public void onClick(View v) {
        // 导航到主页
        enterHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (guidePager != null) {
            guidePager.release();
        }
    }

    /**
     * The short-circuit means super.onKeyDown never sees the back key, while other keys keep their
     * normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不响应后退键
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
