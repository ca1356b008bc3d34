/*
 * Places colored overlay views over the status bar and navigation bar areas of an activity's decor
 * view, so that a window drawing behind translucent system bars can still show a tint. The
 * constructor decides which bars are translucent from theme attributes, window flags and decor
 * visibility flags. It builds a DimensionUtil from that result, then finds or creates the two
 * overlay views by id. Callers then use the setters to show, hide or color the overlays. The
 * setters do nothing for a bar that was not found to be translucent.
 */
package com.ixlelor.bluecollarloan.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;

import com.ixlelor.bluecollarloan.R;

/**
 * StatusBar 透明色度层控制器
 *
 */
public class StatusBarTint {

    /**
     * 尺寸控制器
     */
    private final DimensionUtil dimensionUtil;

    /**
     * 状态栏是否含透明色度
     */
    private boolean translucentStatus;

    /**
     * 状态栏是否显示
     */
    private boolean statusBarShown;

    /**
     * 状态栏色度
     */
    private View statusBarView;


    /**
     * 导航栏是否含透明色度
     */
    private boolean translucentNavigation;

    /**
     * 导航栏是否显示
     */
    private boolean navigationBarShown;

    /**
     * 导航栏色度
     */
    private View navigationBarView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarTint(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        //版本兼容：4.4 及以上才读取透明属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The getBoolean indexes 0 and 1 follow the order of the attribute ids in this array,
            // so the two must stay in step; each value defaults to false when the theme does not
            // set it.
            TypedArray a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                translucentStatus = a.getBoolean(0, false);
                translucentNavigation = a.getBoolean(1, false);
            } finally {
                // Recycling in finally returns the TypedArray even when reading it throws.
                a.recycle();
            }
            WindowManager.LayoutParams winParams = win.getAttributes();
            // The translucent-status window flag or a layout-fullscreen decor flag, such as
            // StatusBarUtils.applyTranslucent sets, overrides a theme value of false; these checks
            // can only turn a flag on, never off.
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                translucentStatus = true;
            }

            int decorWinSystemUiVisibility = win.getDecorView().getSystemUiVisibility();
            if ((decorWinSystemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
                translucentStatus = true;
            }

            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                translucentNavigation = true;
            }
        }

        // DimensionUtil is built from the flags as detected above, before translucentNavigation is
        // narrowed on the next line.
        dimensionUtil = new DimensionUtil(activity, translucentStatus, translucentNavigation);
        // When the device reports no navigation bar, navigation tint is dropped, so no navigation
        // overlay is added and setNavigationBarVisible does nothing.
        translucentNavigation = translucentNavigation && dimensionUtil.hasNavigationBar();

        // Looking up existing overlays by id lets a second instance on the same activity reuse the
        // views instead of stacking another pair on the decor view.
        statusBarView = decorViewGroup.findViewById(R.id.status_bar_view);
        navigationBarView = decorViewGroup.findViewById(R.id.navigation_bar_view);

        // After this step statusBarView is non-null whenever translucentStatus is true, which the
        // setters depend on because they only check the flag.
        if (translucentStatus && statusBarView == null) {
            addStatusBarView(activity, decorViewGroup);
        }

        if (translucentNavigation && navigationBarView == null) {
            addNavigationBarView(activity, decorViewGroup);
        }
    }

    /**
     * 设置状态栏显示/隐藏
     */
    public void setStatusBarVisible(boolean visible) {
        statusBarShown = visible;
        if (translucentStatus) {
            // GONE also removes the strip from layout rather than only hiding it.
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置虚拟导航栏显示/隐藏
     */
    public void setNavigationBarVisible(boolean visible) {
        navigationBarShown = visible;
        if (translucentNavigation) {
            navigationBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int color) {
        if (translucentStatus) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * @return 尺寸控制器
     */
    public DimensionUtil getDimensionUtil() {
        return this.dimensionUtil;
    }

    /**
     * Creates a full-width black strip at the top, as tall as the status bar, kept hidden until
     * setStatusBarVisible(true).
     */
    private void addStatusBarView(Context context, ViewGroup decorViewGroup) {
        statusBarView = new View(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, dimensionUtil.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        // When the navigation bar sits on the side, the strip is shortened by that bar's width so
        // it does not cover it; with a 48px side bar the strip ends 48px before the right edge.
        if (translucentNavigation && !dimensionUtil.isNavigationAtBottom()) {
            params.rightMargin = dimensionUtil.getNavigationBarWidth();
        }
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.BLACK);
        statusBarView.setVisibility(View.GONE);
        // The id makes this view findable by the constructor's lookup on later instances.
        statusBarView.setId(R.id.status_bar_view);
        decorViewGroup.addView(statusBarView);
    }

    private void addNavigationBarView(Context context,
                                      ViewGroup decorViewGroup) {
        navigationBarView = new View(context);
        LayoutParams params;
        // A bottom navigation bar gets a full-width strip of the bar's height at the bottom; a
        // side bar gets a full-height strip of the bar's width on the right.
        if (dimensionUtil.isNavigationAtBottom()) {
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, dimensionUtil.getNavigationBarHeight());
            params.gravity = Gravity.BOTTOM;
        } else {
            params = new LayoutParams(dimensionUtil.getNavigationBarWidth(),
                    LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }
        navigationBarView.setLayoutParams(params);
        navigationBarView.setBackgroundColor(Color.BLACK);
        navigationBarView.setVisibility(View.GONE);
        navigationBarView.setId(R.id.navigation_bar_view);
        decorViewGroup.addView(navigationBarView);
    }
}
