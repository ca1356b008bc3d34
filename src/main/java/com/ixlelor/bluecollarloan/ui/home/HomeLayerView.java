/*
 * Covers the home screen with guide pages, a stored ad image with a countdown, or a fixed splash
 * image, then fades out and hands control to HomeActivity.initApp. show picks the content from
 * layerType, which setLayerType must set beforehand and which defaults to Splash. Timers, taps and
 * load failures all end in dismiss, which the dismissed flag lets run only once; it fades the
 * view, leaves full screen, calls initApp and then release drops the references. Ad duration,
 * target URL and image path are read from the "ad_sp_key" preferences.
 */
package com.ixlelor.bluecollarloan.ui.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.splash.GuidePagerController;
import com.ixlelor.bluecollarloan.view.RoundProgressBar;

import java.io.File;

/**
 * Description : 引导页和广告页容器
 */
public class HomeLayerView extends RelativeLayout {

    private HomeActivity activity;
    private SharedPreferences adPrefs;
    private String adJumpUrl;
    private ImageView adImage;
    private RoundProgressBar countdownBar;
    private GuidePagerController guidePage;
    private View layerContent;
    /**
     * Cleared on the first ad tap so the web view opens once even if the image is tapped again
     * before dismissal.
     */
    private volatile boolean clickable = true;
    private ObjectAnimator animator;
    /**
     * Once set, later dismiss calls from timers or taps return at once, so initApp is not called
     * twice.
     */
    private volatile boolean dismissed = false;
    private HomeLayerType layerType = HomeLayerType.Splash;

    public HomeLayerView(Context context) {
        this(context, null);
    }

    public HomeLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeLayerView setLayerType(HomeLayerType type) {
        // A null type keeps the current one; returning this allows chaining with show.
        if (type != null) {
            layerType = type;
        }
        return this;
    }

    public void show(HomeActivity activity) {
        // Without an activity nothing is shown; dismiss would also return early because activity
        // stays null.
        if (activity == null) {
            return;
        }

        this.activity = activity;

        //全屏
        ScreenUtils.setFullScreen(activity, true);
        setVisibility(VISIBLE);
        if (layerType == HomeLayerType.Guide) {
            showGuide();
        } else if (layerType == HomeLayerType.Ad) {
            // Ad and splash both need the inflated layout before use, since they work on adImage
            // and countdownBar.
            inflateAdView();
            showAd();
        } else if (layerType == HomeLayerType.Splash) {
            inflateAdView();
            showSplash();
        }
    }

    private void showGuide() {
        guidePage = new GuidePagerController(activity);
        guidePage.show(false, this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void inflateAdView() {
        layerContent = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_layer, null, false);
        addView(layerContent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        countdownBar = (RoundProgressBar) layerContent.findViewById(R.id.mPbAd);
        adImage = (ImageView) layerContent.findViewById(R.id.mIvBg);
    }

    private void showSplash() {
        // The splash has no countdown and closes itself after 2000 ms.
        countdownBar.setVisibility(GONE);
        adImage.setBackgroundResource(R.drawable.img_splash);
        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    private void showAd() {
        countdownBar.setVisibility(VISIBLE);
        adPrefs = getContext().getSharedPreferences("ad_sp_key",
                Context.MODE_PRIVATE);
        // The stored duration is raised to at least 3000 ms: 0 or 2500 gives 3000, while 5000
        // stays 5000.
        int flashTime = Math.max(adPrefs.getInt("ad_flash_time", 0), 3000);
        adJumpUrl = adPrefs.getString("ad_jump_url", "");
        String adpath = adPrefs.getString("ad_image_path", "");
        bindAdClicks();

        try {
            File file = new File(adpath);
            // A missing path or non-regular file ends the ad at once, with a delete attempted
            // first.
            if (!file.exists() || !file.isFile()) {
                file.delete();
                dismiss();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(adpath);
            if (bitmap == null) {
                dismiss();
                return;
            }
            adImage.setImageBitmap(bitmap);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            System.gc();
            dismiss();
            return;
        }

        countdownBar.setMax(flashTime);
        countdownBar.setProgress(countdownBar.getMax());
        // The bar counts down from flashTime to 0 over flashTime ms, matched by the dismiss posted
        // below; with 3000 the bar empties just as the overlay closes.
        animator = ObjectAnimator.ofInt(countdownBar, "progress", flashTime, 0).setDuration(flashTime);
        animator.start();
        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, flashTime);


    }

    private void bindAdClicks() {
        countdownBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the countdown skips the ad.
                dismiss();
            }
        });

        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty URL on the first tap opens the web view; the overlay closes 500
                // ms later.
                if (!TextUtils.isEmpty(adJumpUrl) && clickable) {
                    clickable = false;
                    activity.startWebView(adJumpUrl);

                    BaseApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 500);
                }


            }
        });
    }

    private void cancelAnimator() {
        // Only a running animator is cancelled and cleared.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    private synchronized void dismiss() {
        if (activity == null || dismissed) {
            return;
        }

        dismissed = true;
        cancelAnimator();
        // The view fades for 300 ms to GONE; the 500 ms delay below lets the fade finish before
        // leaving full screen and starting initApp.
        AnimatorTool.alphaDismiss(this, 300, View.GONE, null);

        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing by then, initApp and release are skipped.
                if (activity != null && !activity.isFinishing()) {
                    ScreenUtils.setFullScreen(activity, false);
                    //初始化平台
                    activity.initApp();

                    release();
                }
            }
        }, 500);
    }

    /**
     * Clearing activity makes any later dismiss call return early; the guide pager is released
     * before its reference is dropped.
     */
    public void release() {
        if (guidePage != null) {
            guidePage.release();
            guidePage = null;
        }
        adPrefs = null;
        adJumpUrl = null;
        adImage = null;
        countdownBar = null;
        layerContent = null;
        activity = null;
    }

    public enum HomeLayerType {
        Splash, Ad, Guide
    }

}
