/*
 * Shows a fixed-height warning bar, inflated from the no-network layout, over the current top
 * activity by adding it straight to that activity's window manager. Splash, splash ad and web view
 * screens are skipped. A static map, shared by every Helper, ties each activity to a Holder so
 * that show() adds no second bar while one is recorded as showing. hide() detaches every recorded
 * bar and empties the map, and remove() drops one activity's bar. hide() works through the window
 * manager saved by the last showFloatView call, so it detaches nothing until a bar has been shown.
 */
package com.ixlelor.bluecollarloan.view.float_warn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.splash.SplashActivity;
import com.ixlelor.bluecollarloan.ui.splash.SplashAdActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Helper {

    /**
     * Matched by exact class in isIgnoreActivity, so a subclass of these activities still gets the
     * bar.
     */
    private static final Class<? extends Activity>[] mIgnoreActivityList = new Class[]{
            SplashActivity.class,
            SplashAdActivity.class,
            WebViewActivity.class
    };

    /**
     * Keys hold strong references to activities until hide() or remove() takes them out.
     */
    private static Map<Activity, Holder> mIsShowFloatDialogMap = new HashMap<>(10);

    private WindowManager mWindowManager;

    public void show() {
        Activity topActivity = BaseActivity.getTopActivity();
        if (!isIgnoreActivity(topActivity)) {
            showFloatView(topActivity);
        }
    }

    private boolean isIgnoreActivity(Activity activity) {
        // A null top activity counts as ignored, so show() then does nothing.
        if (activity == null) {
            return true;
        }
        Class<? extends Activity> activityClass = activity.getClass();
        for (int i = 0; i < mIgnoreActivityList.length; i++) {
            if (activityClass == mIgnoreActivityList[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示没有网络提示浮动框
     */
    @SuppressLint("InflateParams")
    private void showFloatView(final Activity activity) {
        if (isIgnoreActivity(activity)) {
            return;
        }
        Holder holder;
        // A Holder marked as showing blocks a second bar; one not marked showing is reused.
        if (mIsShowFloatDialogMap.containsKey(activity)) {
            holder = mIsShowFloatDialogMap.get(activity);
            if (holder.mIsShowing) {
                return;
            }
        } else {
            holder = new Holder();
        }

        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Context context = BaseApp.getInstance();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Not focusable, so key input keeps going to the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP;
        // Height of 40 dp and top offset of 50 dp are converted to pixels with the application
        // context.
        layoutParams.height = ScreenUtils.dp2px(context, 40);
        layoutParams.y = ScreenUtils.dp2px(context, 50);

        // Null root because the view is attached by the window manager, not to a parent layout;
        // being clickable, it takes taps on the bar itself.
        final View floatView = LayoutInflater.from(activity).inflate(R.layout.nonet_float_warn, null, false);
        floatView.setClickable(true);
        mWindowManager.addView(floatView, layoutParams);

        holder.mIsShowing = true;
        holder.mFloatView = floatView;
        // Recorded only after addView returns, so a failed add leaves no entry.
        mIsShowFloatDialogMap.put(activity, holder);
    }

    /**
     * 隐藏没有网络提示浮动框
     */
    public void hide() {
        if (!mIsShowFloatDialogMap.isEmpty()) {
            Set<Map.Entry<Activity, Holder>> entries = mIsShowFloatDialogMap.entrySet();
            for (Map.Entry<Activity, Holder> entry : entries) {
                View value = entry.getValue().mFloatView;
                // Skips views already detached. Each attached view is removed through the single
                // saved manager.
                if (value.getParent() != null && mWindowManager != null) {
                    mWindowManager.removeView(value);
                }
            }
            // The map is emptied even when no view could be removed.
            mIsShowFloatDialogMap.clear();
        }
    }

    /**
     * 页面销毁时移除其提示框
     */
    public void remove(Activity activity) {
        // The entry goes first, so the activity is released even when its view is no longer
        // attached.
        Holder holder = mIsShowFloatDialogMap.remove(activity);
        if (holder != null && holder.mFloatView.getParent() != null) {
            activity.getWindowManager().removeView(holder.mFloatView);
        }
    }
}
