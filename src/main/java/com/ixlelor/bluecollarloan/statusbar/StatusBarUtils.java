/*
 * Static helpers make an activity's window draw behind the status bar, then choose dark or light
 * status bar icons, falling back to a colored overlay when icon color cannot be changed.
 * createTint calls applyTranslucent first and then setDarkIcon; only when setDarkIcon fails does
 * it build a StatusBarTint and show its status overlay. setDarkIcon first tries vendor reflection
 * paths picked by IS_MIUI and IS_FLYME. Both are computed once at class load from the system
 * build.prop file. Otherwise it uses the standard light-status-bar flag on API 23 and above. The
 * shared darkIconEnabled flag carries the last outcome across calls.
 */
package com.ixlelor.bluecollarloan.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.tools.EmptyHolder;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Android状态栏工具类
 * 功能：动态设置状态栏颜色，文字色泽，沉浸式状态栏等
 */
public class StatusBarUtils {

    /**
     * 当前系统是否为 MIUI / Flyme
     **/
    private static final boolean IS_MIUI = isMiui();
    /**
     * Both checks run during class initialization and read the same cached Properties from
     * loadBuildProperties.
     */
    private static final boolean IS_FLYME = isFlyme();

    /**
     * 默认的状态栏背景颜色
     **/
    public static int DEFAULT_STATUS_BAR_COLOR = Color.BLACK;

    /**
     * 缓存的 build.prop 系统属性
     **/
    private static volatile Properties buildProperties;

    //判断是否允许设置状态栏文字图标的色泽
    private static boolean darkIconEnabled = true;
    /**
     * -1 marks that the platform constant could not be read; setDarkIcon skips the standard path
     * in that case.
     */
    private static int lightStatusBarFlag = -1;
    static {
        try {
            // 通过反射获取 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            Class clazz = Class.forName("android.view.View");
            // Reading the constant by reflection lets the class load on API levels that lack it;
            // getInt ignores its object argument for a static field, so passing the Class has no
            // effect.
            Field field = clazz.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR");
            field.setAccessible(true);
            lightStatusBarFlag = field.getInt(clazz);
        } catch(Exception ignored) {
            // ignored
        }
    }


    /**
     * 是否为 Android 4.4 及以上
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 创建一个状态栏代理（透明色度层）
     *
     * @param activity        目标 Activity
     * @param statusDarkColor 状态栏图标文字是否为黑色
     */
    public static StatusBarTint createTint(Activity activity, boolean statusDarkColor) {
        // DEFAULT_STATUS_BAR_COLOR is a mutable public static, so assigning it changes the color
        // used by later calls.
        return createTint(activity, statusDarkColor, DEFAULT_STATUS_BAR_COLOR);
    }

    /**
     * 创建一个状态栏代理（透明色度层）
     * @param activity        目标 Activity
     * @param statusDarkColor 状态栏图标文字是否为黑色
     * @param tintColor       色调层颜色
     */
    public static StatusBarTint createTint(Activity activity, boolean statusDarkColor, @ColorInt int tintColor) {
        // Null is returned for a null activity or below 4.4, and also when setDarkIcon succeeds,
        // so callers must handle a null tint.
        if (activity == null || !isKitKatOrLater()) {
            return null;
        }
        applyTranslucent(activity);
        // When the icon color can be changed, the window keeps its transparent status bar and no
        // overlay is created.
        if (!setDarkIcon(activity, statusDarkColor)) {//添加半透明状态栏
            StatusBarTint tint = new StatusBarTint(activity);
            tint.setStatusBarVisible(true);//显示色调层
            tint.setNavigationBarVisible(false);//底部虚拟按键
            tint.setStatusBarColor(tintColor);//设置状态栏颜色
            // The first tint created stores the status bar height in a static on BaseActivity;
            // later calls leave it alone while it is nonzero.
            if (BaseActivity.sStatusBarHeight == 0) {
                BaseActivity.sStatusBarHeight = tint.getDimensionUtil().getStatusBarHeight();
            }
            return tint;
        }
        return null;
    }


    /**
     * @param act 传入Activity对象
     *            功能：初始化沉浸式状态栏（系统版本4.4及以上）
     */
    public static void applyTranslucent(@NonNull Activity act) {
        Window win = act.getWindow();
        if (win == null) {
            return;
        }
        // On 5.0 and above the decor lays out under the status bar and the bar is painted
        // transparent; setSystemUiVisibility here replaces any visibility flags set before with
        // just these two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 以上
            View decorView = win.getDecorView();
            //separate the status bar of the content
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.setStatusBarColor(Color.TRANSPARENT);
        }
        // From 4.4 up to but not including 6.0 the translucent-status window flag is also added,
        // which StatusBarTint later reads to decide that an overlay is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//4.4 到 6.0 以下
            //设置透明状态栏,这样才能让 ContentView 向上
            WindowManager.LayoutParams attributes = win.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(attributes);
        }
    }


    /**
     * 设置状态栏色调
     * 如果状态栏支持修改文字图标颜色，就不进行透明色度层的处理
     *
     * @param act    Activity
     * @param isDark 设置文字图标颜色是否为黑色 ：true:黑色 false:白色
     * @return 是否支持修改状态栏文字图标颜色
     */
    public static boolean setDarkIcon(@NonNull Activity act, boolean isDark) {
        boolean success = false;
        // Once any call fails, darkIconEnabled stays false, because the assignment at the end is
        // never reached again; every later call returns false at once without retrying, even for
        // another activity or the other isDark value.
        if (darkIconEnabled == false) {
            return false;
        }
        Window win = act.getWindow();
        if (win == null) {
            return false;
        }


        //判断当前SDK
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//android 4.4
            darkIconEnabled = false;
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            AppLogger.logVerbose("setStatusBarIcon----->Build.VERSION.SDK_INT >= Build" +
                    ".VERSION_CODES.KITKAT");
            // The vendor paths are tried first; a true result from either one skips the standard
            // flag path below.
            if (IS_MIUI) {//Miui
                success = setMiuiDarkIcon(win, isDark);
            } else if (IS_FLYME) {//魅族

                success = setFlymeDarkIcon(win, isDark);
            }
        }
        if (!success) {

            //6.0 标准的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lightStatusBarFlag != -1) {
                AppLogger.logVerbose("setStatusBarIcon----->Build.VERSION.SDK_INT >= 23");
                int oldVis = win.getDecorView().getSystemUiVisibility();
                int newVis = oldVis;
                if (isDark) {
                    newVis |= lightStatusBarFlag;
                } else {
                    newVis &= ~lightStatusBarFlag;
                }
                win.getDecorView().setSystemUiVisibility(newVis);
                success = true;

            }

        }
        darkIconEnabled = success;
        return success;
    }


    /**
     * 设置MIUI状态栏文字色泽
     * @param win      当前窗口
     * @param isDark   是否修改状态栏颜色
     */
    private static boolean setMiuiDarkIcon(@NonNull Window win, boolean isDark) {
        // Reads the vendor dark-mode bit from a hidden layout params class and calls the window's
        // setExtraFlags(value, mask) with that bit as the mask, so only that bit is set or
        // cleared. Any missing class, field or method lands in the catch and returns false.
        boolean result = true;
        Class<?extends Window> clazz = win.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(win, isDark ? darkModeFlag : 0, darkModeFlag);
            AppLogger.logVerbose("MiUi", "setStatusBarDarkIcon: success");
        } catch(Exception e) {
            result = false;
            AppLogger.logError("MiUi----->setStatusBarDarkIcon: failed", "type_caught_exception", e);
        }
        return result;
    }


    /**
     * 设置魅族状态栏文字颜色
     * @param win 当前窗口
     * @param isDark   是否修改状态栏颜色
     */
    private static boolean setFlymeDarkIcon(@NonNull Window win, boolean isDark) {
        // Toggles a hidden dark-icon bit inside a hidden flag field of the window's current
        // attributes; the change only reaches the window through the setAttributes call. Any
        // reflection failure returns false.
        boolean result = true;
        try {
            WindowManager.LayoutParams lp = win.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField(
                    "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit is a static field and is read with a null target, while the flag field is an
            // instance field read from the live attributes object.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (isDark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            win.setAttributes(lp);
            AppLogger.logVerbose("FlyMe", "setStatusBarDarkIcon: success");
        } catch(Exception e) {
            result = false;
            AppLogger.logError("FlyMe----->setStatusBarDarkIcon: failed", "type_caught_exception", e);
        }
        return result;
    }

    /**
     * 判断手机是不是小米
     */
    private static boolean isMiui() {
        boolean isMiui = false;
        try {
            final Properties properties = loadBuildProperties();
            // Any one of the three properties being present counts as a match; a failed read
            // leaves the result false.
            isMiui = properties.getProperty("ro.miui.ui.version.code", null) != null
                    ||
                    properties.getProperty("ro.miui.ui.version.name", null) != null
                    ||
                    properties.getProperty("ro.miui.internal.storage", null) != null;
        } catch(Exception e) {
            AppLogger.logError("isMiUiOS----->", "type_caught_exception", e);
        }
        return isMiui;
    }


    /**
     * 判断手机是不是魅族(Flyme)
     */
    private static boolean isFlyme() {
        try {
            final Properties prop = loadBuildProperties();
            String displayId = prop.getProperty("ro.build.display.id", null);
            // A missing or empty display id gives false; otherwise the check ignores case by
            // lowering the id before matching.
            if (!TextUtils.isEmpty(displayId)) {
                return displayId.toLowerCase().contains("flyme");
            }
        } catch(Exception e) {
            AppLogger.logError("isFlyMeOS----->", "type_caught_exception", e);
        }
        return false;
    }

    /**
     * 读取系统 build.prop 文件
     */
    private static Properties loadBuildProperties() {
        // Lazy load with a double check under a lock on EmptyHolder.class; an empty Properties
        // counts as not loaded, so a failed or empty read is tried again on the next call.
        if (buildProperties == null || buildProperties.isEmpty()) {
            synchronized(EmptyHolder.class) {
                if (buildProperties == null || buildProperties.isEmpty()) {
                    buildProperties = new Properties();
                    try {
                        buildProperties.load(new FileInputStream(new File(Environment
                                .getRootDirectory(), "build.prop")));
                    } catch(Exception e) {
                        // A read failure is only printed, leaving the returned Properties empty,
                        // which makes both vendor checks false.
                        e.printStackTrace();
                    }
                }
            }
        }
        return buildProperties;
    }
}
