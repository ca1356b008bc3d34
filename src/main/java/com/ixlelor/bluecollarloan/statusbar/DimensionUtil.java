/*
 * Reads status-bar and navigation-bar sizes from the platform's android dimension resources once,
 * at construction, for the activity's orientation at that moment. A size whose resource is absent
 * comes out as 0, and the navigation getters return 0 unless the system reports a navigation bar.
 */
package com.ixlelor.bluecollarloan.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 状态栏/导航栏尺寸
 */
public class DimensionUtil {

    private final int statusBarHeight;
    private final int navigationBarHeight;
    private final int navigationBarWidth;
    private final boolean hasNavigationBar;
    private final boolean inPortrait;
    private final float smallestWidthDp;

    public DimensionUtil(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
        Resources res = activity.getResources();
        inPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics dm = res.getDisplayMetrics();
        // Smallest screen width in dp; e.g. 1080 x 1920 px at density 3 gives 360.
        smallestWidthDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        statusBarHeight = getStatusBarHeight(activity);
        // Outside portrait the landscape height resource is read instead.
        navigationBarHeight = getDimen(res, inPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
        navigationBarWidth = getDimen(res, "navigation_bar_width");
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A bar counts only if config_showNavigationBar exists and is true and the height read
        // above is nonzero.
        hasNavigationBar = id > 0 && res.getBoolean(id) && navigationBarHeight > 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context.getResources(), "status_bar_height");
    }

    private static int getDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public boolean hasNavigationBar() {
        return hasNavigationBar;
    }

    /**
     * 导航栏在底部（竖屏或小屏）
     */
    public boolean isNavigationAtBottom() {
        // Example: a 360 dp phone in landscape gives false, while any screen 600 dp or wider gives
        // true in both orientations.
        return smallestWidthDp >= 600 || inPortrait;
    }

    public int getNavigationBarHeight() {
        return hasNavigationBar ? navigationBarHeight : 0;
    }

    public int getNavigationBarWidth() {
        return hasNavigationBar ? navigationBarWidth : 0;
    }
}
