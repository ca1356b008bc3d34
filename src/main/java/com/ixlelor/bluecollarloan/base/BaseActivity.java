/*
 * Base screen for the app's activities. It wraps each screen's layout in a shared container with a
 * title bar and a status-bar spacer, and keeps a static stack of live instances. Every activity
 * start goes through a router behind a 500 ms double-tap guard. Every plain finish goes through
 * carefulFinish, which starts a home screen first if none is on the stack. A progress overlay is
 * attached to the window's decor view and fades in and out. Network scenes are held by weak
 * reference and released when the screen finishes or is destroyed, and onDestroy then nulls this
 * class's own object fields by reflection.
 */
package com.ixlelor.bluecollarloan.base;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.behavior.AntiFraudManager;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.SceneStore;
import com.ixlelor.bluecollarloan.statusbar.DimensionUtil;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.NetWorkInfo;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.update.UpdateDialogManager;
import com.ixlelor.bluecollarloan.view.float_warn.NoNetWorkFloatWarningDialog;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基类
 */
public class BaseActivity extends FragmentActivity implements SceneStore {

    // activity栈
    public static volatile LinkedList<BaseActivity> sActivityStack = new LinkedList<BaseActivity>();

    /**
     * Weak references, so stored scenes are not kept alive by the activity; created on demand by
     * getSceneQueue and set to null again by clearScene.
     */
    public LinkedList<WeakReference<NetSceneBase>> mSceneQueue;
    /**
     * Remembered so a call made before setContentView still reaches the root container, which
     * applies it once the container exists.
     */
    private boolean mIsSlidingBackEnable = true;

    //进度条遮罩层
    private RelativeLayout mProgress;
    // True from hideProgress until its fading overlay is removed.
    private boolean isProgressHiding;
    //进度条是否可以通过返回键取消
    public boolean isProgressCancelable = true;

    /**
     * Null until setContentView(View) runs; every title-bar helper checks its view for null
     * because of this.
     */
    protected BaseViewContain mRootBaseViewContain;
    private LinearLayout mLlBaseTitleContainer;
    private ViewGroup mRlBaseTitle;
    private View mVStatusBarBg;

    private TextView mTvBaseTitleText;

    // 底部title阴影View
    private View mVTitleDivShadow;

    // 右边按钮
    private ImageView mIvTitleRightIcon;
    private Button mBtTitleRightIcon;

    // title的图片
    private ImageView mIvBaseTitleImg;

    // title的左边返回ImageView
    private ImageView mIvTitleBack;

    // title显示
    private boolean mIsTitleVisible = true;

    /**
     * Set by finalFinish so that onDestroy does not run onReleaseResource a second time.
     */
    private boolean isPerformedFinish = false;

    /**
     * Set at the start of onDestroy and only read through isPerformedDestroy.
     */
    private boolean isPerformedDestroy = false;
    //设置状态栏色彩 是否放在onCreate中执行
    private boolean isSetStatusBarTintOnCreate = true;

    /**
     * Opens a 2000 ms window after the first back-to-exit press; a second tryExit inside the
     * window really exits.
     */
    private boolean isCurrCanExit = false;

    //记录连续点击的时间，0.5秒内不可连续多次点击
    private long mLastClickTime = 0;

    /**
     * Only has an effect if called before this class's onCreate runs, because that is the only
     * place the flag is read.
     */
    public void setStatusBarTintOnCreate(boolean setStatusBarTintOnCreate) {
        isSetStatusBarTintOnCreate = setStatusBarTintOnCreate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft-input mode is set before any content is attached, so every screen defaults to
        // panning instead of resizing, with the keyboard hidden on entry.
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_ADJUST_PAN 键盘弹起不会挤压布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (this.isSetStatusBarTintOnCreate) {
            StatusBarUtils.createTint(this, true);
        }

        if (sActivityStack == null) {
            sActivityStack = new LinkedList<BaseActivity>();
        }
        // push adds at the head, so the head is always the newest live screen; getTopActivity and
        // findActivity both depend on this order.
        sActivityStack.push(this);

        AppLogger.logDebugFormat("", "%s.%s", getClass().getSimpleName(), "onCreate()");
    }

    /**
     * Bypasses the title-bar wrapping below, so screens that use it get none of the title views,
     * and those helpers do nothing.
     */
    public void setContentViewSuper(@LayoutRes int layoutResID) {
        // 这里直接调用父类的
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated without a parent, so the layout's own root layout params are ignored and
        // replaced in setContentView(View).
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @SuppressLint("InflateParams")
    @Override
    public void setContentView(View view) {
        // The shared root holds the title container; the screen's view is inserted into it rather
        // than set directly.
        mRootBaseViewContain = (BaseViewContain) LayoutInflater.from(this).inflate(R.layout.activity_base_layout, null, false);

        // activity的view
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Places the screen's content under the title container so the two never overlap, whatever
        // height the status-bar spacer is given.
        rllp.addRule(RelativeLayout.BELOW, R.id.mLlBaseTitleContainer);
        view.setLayoutParams(rllp);

        // Index 0 puts the content first among the root's children, ahead of the title container.
        mRootBaseViewContain.addView(view, 0);

        // Must happen before the findViewById calls, since the title views only join the window
        // here.
        super.setContentView(mRootBaseViewContain);

        mLlBaseTitleContainer = (LinearLayout) findViewById(R.id.mLlBaseTitleContainer);
        mRlBaseTitle = (ViewGroup) findViewById(R.id.mRlBaseTitle);
        mVStatusBarBg = findViewById(R.id.mVStatusBarBg);
        mVTitleDivShadow = findViewById(R.id.mVTitleDivShadow);
        mIvTitleRightIcon = (ImageView) findViewById(R.id.mIvTitleRightIcon);
        mBtTitleRightIcon = (Button) findViewById(R.id.mBtTitleRightIcon);
        mTvBaseTitleText = (TextView) findViewById(R.id.mTvTitle);
        mIvBaseTitleImg = (ImageView) findViewById(R.id.mIvTitle);
        mIvTitleBack = (ImageView) findViewById(R.id.mIvGoBack);

        //默认返回键事件
        setOnReturnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 默认使用滑动返回
                finishSlippy();
            }
        });
        // Reapplies flags that may have been set before the views existed. setBaseTitleVisibility
        // does not touch the status-bar spacer, so an earlier setWholeTitleVisibility(false)
        // leaves the spacer as inflated.
        setSlidingBackEnabled(mIsSlidingBackEnable);
        setTitleSupportStatusBar();
        setBaseTitleVisibility(mIsTitleVisible);
    }

    /**
     * 设置title状态栏的高度
     * <p>
     * 默认调整，子页面可根据情况重写此方法进行专属调整
     */
    public void setTitleSupportStatusBar() {
        // Hook for subclasses that need a different spacer; by default only sizes the title's
        // status-bar background view.
        setViewStatusBarHeight(mVStatusBarBg);
    }

    /**
     * 适配状态栏
     *
     * @param view
     */
    public void setViewStatusBarHeight(View view) {
        // Below KitKat, and for a null view, nothing changes. Otherwise the view's height is
        // forced to the cached status-bar height, and a new MATCH_PARENT-wide layout params is
        // created if the view has none.
        if (StatusBarUtils.isKitKatOrLater() && view != null) {
            sStatusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            if (viewParams == null) {
                viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sStatusBarHeight);
            } else {
                viewParams.height = sStatusBarHeight;
            }
            view.setLayoutParams(viewParams);
        }
    }

    //保存系统高度
    public static int sStatusBarHeight = 0;

    public int getStatusBarHeight() {
        // Zero means not yet measured, so the first call asks DimensionUtil and later calls use
        // the static cache shared by all screens. If the lookup itself returns 0, it is repeated
        // on every call.
        if (sStatusBarHeight == 0) {
            sStatusBarHeight = DimensionUtil.getStatusBarHeight(this);
        }

        return sStatusBarHeight;
    }

    /**
     * 设置statusBar背景色的显示
     *
     * @param visible
     */
    public void setStatusBarBgVisibility(boolean visible) {
        if (mVStatusBarBg != null && StatusBarUtils.isKitKatOrLater()) {
            // Showing the spacer also resizes it, since it may have been hidden before it was ever
            // sized.
            mVStatusBarBg.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                setViewStatusBarHeight(mVStatusBarBg);
            }
        }
    }

    /**
     * 设置 状态栏色彩
     *
     * @param colorValue
     */
    public void setStatusBarBgColor(@ColorInt int colorValue) {
        if (mVStatusBarBg != null && StatusBarUtils.isKitKatOrLater()) {
            mVStatusBarBg.setBackgroundColor(colorValue);
        }
    }

    /**
     * 设置包括状态栏以及标题栏和阴影 的显示
     *
     * @param visible
     */
    public void setWholeTitleVisibility(boolean visible) {
        // Also updates the flag that setContentView reapplies, so a call made before the content
        // is set is kept for the title bar and shadow.
        mIsTitleVisible = visible;
        if (mVStatusBarBg != null) {
            mVStatusBarBg.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (mRlBaseTitle != null) {
            mRlBaseTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (mVTitleDivShadow != null) {
            mVTitleDivShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same as setWholeTitleVisibility but leaves the status-bar spacer alone, so a hidden title
     * can keep a colored band under the status bar.
     */
    public void setBaseTitleVisibility(boolean visible) {
        mIsTitleVisible = visible;
        if (mRlBaseTitle != null) {
            mRlBaseTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (mVTitleDivShadow != null) {
            mVTitleDivShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置右边的图标和点击事件
     *
     * @param show     是否显示右边图标
     * @param type     url 网络图片 text 文字显示
     * @param value    网络url或者文字内容
     * @param listener 点击事件
     */
    public void setTitleRightParams(boolean show, String type, String value, OnClickListener listener) {
        // Does nothing until setContentView(View) has found both right-side views.
        if (mIvTitleRightIcon == null || mBtTitleRightIcon == null) {
            return;
        }
        // 隐藏掉
        mIvTitleRightIcon.setVisibility(View.GONE);
        // Both views are hidden first, so show=false, or a type other than "url" or "text", leaves
        // nothing shown on the right. For example, type "icon" hides both.
        mBtTitleRightIcon.setVisibility(View.GONE);

        if (show) {
            if ("url".equals(type)) {
                // 显示掉
                mIvTitleRightIcon.setVisibility(View.VISIBLE);
                // The listener is attached only to the view that is shown; the hidden one keeps
                // whatever listener it had before.
                ImageUtils.loadImage(value, mIvTitleRightIcon);
                mIvTitleRightIcon.setOnClickListener(listener);
            } else if ("text".equals(type)) {
                // 显示掉
                mBtTitleRightIcon.setVisibility(View.VISIBLE);
                mBtTitleRightIcon.setText(value);
                mBtTitleRightIcon.setOnClickListener(listener);
            }
        }
    }

    /**
     * 是否允许滑动返回
     *
     * @param enabled
     */
    protected void setSlidingBackEnabled(boolean enabled) {
        // Stored even when the root does not exist yet, so setContentView can apply it later.
        mIsSlidingBackEnable = enabled;
        if (mRootBaseViewContain != null) {
            mRootBaseViewContain.setSlidingBackEnabled(enabled);
        }
    }

    /**
     * 旨在需要隐藏左导航按钮的界面调用
     */
    public void setLeftButtonVisible(int visibility) {
        if (mIvTitleBack != null) {
            mIvTitleBack.setVisibility(visibility);
        }
    }

    /**
     * 设置导航按钮的点击事件
     *
     * @param onReturnClickListener
     */
    protected void setOnReturnClickListener(OnClickListener onReturnClickListener) {
        if (mIvTitleBack != null) {
            mIvTitleBack.setOnClickListener(onReturnClickListener);
        }
    }

    public void showProgress() {
        // Defaults: the back key cannot dismiss it, and touches pass through the overlay to the
        // screen below.
        showProgress(false, true);
    }

    /**
     * 在当前界面中 加载转圈加载提示框
     *
     * @param isProgressCancelable 显示后，点击返回键是否可以让整个Progress消失
     * @param canCountinueTouchPane 是否允许透传连续点
     */
    public void showProgress(boolean isProgressCancelable, boolean canCountinueTouchPane) {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // The overlay goes on the decor view, so it covers the title bar and the status-bar area
        // as well as the content.
        ViewGroup parent = (ViewGroup) window.getDecorView();
        if (parent == null) {
            return;
        }

        // The overlay is reused between calls. This check stops the same view from being added to
        // a parent twice. One still fading out after hideProgress is left to its pending removal,
        // and a new one is inflated.
        if (isProgressHiding) {
            // The old overlay is dropped, not reused. Its delayed removal still runs against it
            // and then sees that mProgress differs, so the flag reset here is not undone.
            mProgress = null;
            isProgressHiding = false;
        }
        // An overlay that is already attached is left as it is, including its touch and back-key
        // settings from the earlier call.
        if (isProgressShowing()) {
            return;
        }

        if (mProgress == null) {
            mProgress = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progress_layout, parent, false);
        }

        // A clickable overlay consumes touches, so canCountinueTouchPane=false blocks the screen
        // underneath while loading.
        mProgress.setClickable(!canCountinueTouchPane);

        parent.addView(mProgress);
        // Stored in the field that onKeyDown reads; this parameter shadows that field name.
        this.isProgressCancelable = isProgressCancelable;

        // 加入动画
        AnimatorTool.alphaShow(mProgress, 200, null);
    }

    public boolean isProgressShowing() {
        // Attachment to a parent is used as the showing test, so an overlay that is fading out
        // still counts as showing until its delayed removal.
        return (mProgress != null && mProgress.getParent() != null);
    }

    public void hideProgress() {

        // Nothing happens if no overlay is attached, so repeated calls are harmless.
        if (isProgressShowing()) {

            // Reset to the default, so the next showProgress call decides the back-key behaviour
            // again.
            isProgressCancelable = true;
            isProgressHiding = true;
            // A local copy is used so the delayed removal detaches this exact overlay, even if
            // showProgress has replaced mProgress in the meantime.
            final View progress = mProgress;

            // 加入渐隐动画
            AnimatorTool.alphaDismiss(mProgress, 200, View.GONE, null);

            //300，等待动画播放完毕
            mProgress.postDelayed(new Runnable() {
                // Runs 300 ms later, after the 200 ms fade. It removes the view and clears the
                // hiding flag only if no newer overlay has taken its place.
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) progress.getParent();
                    if (parent != null) {
                        parent.removeView(progress);
                    }
                    if (progress == mProgress) {
                        isProgressHiding = false;
                    }
                }
            }, 300);
        }
    }

    // 获取String类型的数据
    protected String getStringByKey(String key) {
        // 接受参数
        String strInfo = "";
        // A missing extras bundle or a missing key both give "" rather than null, so callers can
        // use the result without a null check.
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null && bundleData.getString(key) != null) {
            strInfo = bundleData.getString(key);
        }
        return strInfo;
    }

    /**
     * A missing bundle or key reads as false.
     */
    protected boolean getBooleanByKey(String key) {
        boolean isBoolean = false;
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            isBoolean = bundleData.getBoolean(key);
        }
        return isBoolean;
    }

    /**
     * Returns null when there are no extras; the caller must cast the result.
     */
    protected Object getObjBySerializable(String key) {
        // 接受参数
        Object obj = null;
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            obj = bundleData.getSerializable(key);
        }
        return obj;
    }

    /**
     * A missing key and a stored 0 both give 0, so callers cannot tell them apart.
     */
    protected int getIntByKey(String key) {
        int value = 0;
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null && bundleData.getInt(key) != 0) {
            value = bundleData.getInt(key);
        }
        return value;
    }

    //碰到toast较多的地方，可以调用这两个方法进行替换
    public static void toastShort(String msg) {
        DialogUtils.showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void toastLong(String msg) {
        DialogUtils.showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * 检测登录
     *
     * @return
     */
    public boolean isLogin() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * 该方法写到有需要检测登录的基类里去
     */
    public void doNotLoginEvent() {

    }

    /**
     * 延迟弹出对应键盘
     *
     * @param requestFocusView
     * @param delayMillis
     */
    public void showSoftKeyBoard(final View requestFocusView, long delayMillis) {
        // Posted on the app's main handler, so the focus request and keyboard call run on the UI
        // thread after delayMillis, even if the activity has finished by then.
        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取焦点
                requestFocusView.requestFocus();
                // 打开软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, delayMillis);
    }

    /**
     * 关闭对应键盘
     *
     * @param requestFocusView
     */
    public void hideSoftKeyBoard(View requestFocusView) {
        // A null view is ignored; otherwise its window token is used to close the keyboard.
        if (requestFocusView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(requestFocusView.getWindowToken(), 0);
    }

    public void setTitle(String title) {
        // A null title is shown as empty text. Any title image is hidden, because text and image
        // share the title slot.
        if (null == title) {
            title = "";
        }
        if (mTvBaseTitleText != null) {
            mTvBaseTitleText.setVisibility(View.VISIBLE);
            mIvBaseTitleImg.setVisibility(View.GONE);
            mTvBaseTitleText.setText(title);
        }
    }

    /**
     * 根据title url显示(logo等)
     *
     * @param url
     */
    public void setTitleImage(String url) {
        // Strings that NetWorkInfo.isUrl rejects leave the title as it was.
        if (NetWorkInfo.isUrl(url)) {
            mTvBaseTitleText.setVisibility(View.GONE);
            mIvBaseTitleImg.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(url, mIvBaseTitleImg);
        }
    }

    /**
     * 设置titlebar背景颜色
     *
     * @param argb
     */
    public void setBaseTitleBackgroundColor(int argb) {
        mRlBaseTitle.setBackgroundColor(argb);
    }

    /**
     * 获取title的背景颜色
     *
     * @return
     */
    public Integer getBaseTitleBackgroundColor() {
        if (mRlBaseTitle != null) {
            // Expects the title background to be a ColorDrawable; 0 is returned only when the
            // title view is absent.
            ColorDrawable titleColor = (ColorDrawable) mRlBaseTitle.getBackground();
            return titleColor.getColor();
        }
        return 0;
    }

    /**
     * 从当前页跳登录页
     *
     * @param isFastLogin
     */
    public void startLogin(String isFastLogin) {
        // The login screen is opened with request code 87. isResult4LoginSuccess checks only the
        // result code, not this request code.
        ActivityNavigator.openLogin(this, isFastLogin, 87);
    }

    /**
     * 从list中移除activity
     *
     * @param activity
     */
    protected void removeActivity(BaseActivity activity) {
        if (activity != null && sActivityStack != null) {
            // Removes only from the static stack; the activity itself keeps running.
            sActivityStack.remove(activity);
        }
    }

    protected void removeActivity(Class<? extends BaseActivity> activity) {
        if (activity != null) {
            // Only the newest instance of that exact class is removed.
            removeActivity(findActivity(activity));
        }
    }

    /**
     * Searches from the head, so it returns the most recently created instance. Class names are
     * compared exactly, so a subclass of classz does not match.
     */
    public static BaseActivity findActivity(Class<? extends BaseActivity> classz) {
        if (classz != null && sActivityStack != null && sActivityStack.size() > 0) {
            //迭代器
            for (BaseActivity activity : sActivityStack) {
                if (activity != null && activity.getClass().getName().equals(classz.getName())) {
                    return activity;
                }
            }
        }
        return null;
    }

    public boolean finishActivityByClass(Class<? extends BaseActivity> classz) {
        BaseActivity activity = findActivity(classz);
        if (activity == null) {
            return false;
        } else {
            // Finishes straight away, skipping the home-screen check in carefulFinish.
            activity.finishNoMatterHome();
            return true;
        }
    }

    /**
     * 获取栈顶的activity
     *
     * @return
     */
    public static BaseActivity getTopActivity() {
        // Returns the newest screen still on the stack. Screens leave the stack in
        // onReleaseResource, so one that is finishing may already be gone.
        try {
            if (sActivityStack != null && sActivityStack.size() > 0) {
                return sActivityStack.peek();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 仅选取返回最新的Home界面
     *
     * @return
     */
    public static HomeActivity getHomeActivity() {
        // Unlike findActivity this uses instanceof, so subclasses of HomeActivity also match; the
        // newest one is returned.
        if (sActivityStack != null && sActivityStack.size() > 0) {
            //迭代器
            for (BaseActivity activity : sActivityStack) {
                if (activity != null && activity instanceof HomeActivity) {
                    return (HomeActivity) activity;
                }
            }
        }
        return null;
    }


    /**
     * 判断网络状况
     *
     * @return
     */
    public boolean isNetWorks() {
        return NetWorkInfo.isNetworkAvailable(this);
    }

    /**
     * 根据key值，获取并配置跳转到url
     *
     * @return
     */
    public boolean startWebViewByKey(@NonNull String key) {
        boolean isCanPass = false;
        // The link must exist, be H5-enabled and have a non-empty URL. Otherwise a short toast is
        // shown and false is returned.
        UrlManifestItem item = UrlManifestItem.getItemByKeyStrictly(key);
        if (item != null && item.mH5Enable && !TextUtils.isEmpty(item.mUrl)) {
            startWebView(item.mUrl);
            isCanPass = true;
        } else {
            toastShort("\u672a\u77e5\u5f02\u5e38\uff0c\u9875\u9762\u65e0\u6cd5\u8df3\u8f6c");
        }
        return isCanPass;
    }

    /**
     * 启动WebViewActivity的标准写法
     *
     * @param url webview的url
     */
    public void startWebView(String url) {
        // The default request code 47 is used; the open goes through the router, so the tap guard
        // applies.
        startWebViewByRouter(url, 47, null);
    }

    /**
     * 启动WebViewActivity的标准写法
     *
     * @param url  webview的url
     * @param code 额外参数，和结果回调
     */
    public void startWebView(String url, int code) {
        startWebViewByRouter(url, code, null);
    }

    /**
     * 启动WebViewActivity通过标准路由
     *
     * @param url        webview的url
     * @param requestCode 额外参数，和结果回调
     */
    public void startWebViewByRouter(String url, int requestCode, Map<String, String> paramMap) {
        // A tap within 500 ms of the last guarded call is dropped silently.
        if (isClickTimeOk()) {
            ActivityNavigator.openUrl(this, url, requestCode, paramMap);
        }
    }

    /**
     * 启动WebViewActivity非路由标准
     */
    public void startWebViewWithoutRouter(String url, int requestCode, Map<String, String> paramMap) {
        // An empty URL does nothing. Null map entries are skipped, and each pair becomes a string
        // extra next to "url_link".
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url_link", url);
            if (!ObjectUtil.isEmpty(paramMap)) {
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    if (entry != null) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Calls the framework start directly, so neither the router nor the tap guard is
            // involved.
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.slide_next_enter, R.anim.slide_next_exit);
        }
    }

    /**
     * 判断当前时间有效，连续点击会导致跳转多次
     *
     * @return
     */
    public boolean isClickTimeOk() {
        // The last-tap time is updated even when the call is rejected. Taps at 1000, 1400 and 1900
        // ms give gaps of 400 (rejected) and 500 (allowed), so steady taps under 500 ms apart
        // never get through.
        long currTime = System.currentTimeMillis();
        long gap = currTime - mLastClickTime;
        mLastClickTime = currTime;
        return gap >= 500;
    }

    /**
     * 不经过路由直接启动activity
     */
    public void startActivityWithoutRouter(Intent intent, int requestCode) {
        if (intent != null) {
            try {
                // Uses the framework start directly, skipping the router and the tap guard. Any
                // exception, such as no activity able to handle the intent, is logged instead of
                // thrown.
                finalStartActivityForResult(intent, requestCode);
                overridePendingTransition(R.anim.slide_next_enter, R.anim.slide_next_exit);
            } catch (Exception e) {
                AppLogger.logError("type_caught_exception", "startActivityWithoutRouter", e);
            }
        }
    }

    /**
     * 标准路由启动，并且默认有防连续点击校验处理
     */
    public void startActivityByRouter(Intent intent, HashMap<String, String> paramMap, int requestCode) {
        if (isClickTimeOk()) {
            // Every overridden start method below funnels here, so the router and the 500 ms guard
            // apply to all of them.
            ActivityNavigator.launchActivityOrRoute(this, intent, paramMap, requestCode);
        }
    }

    public void startActivity(Intent intent, HashMap<String, String> paramMap) {
        // -1 asks for no result, matching the framework's plain startActivity.
        startActivityByRouter(intent, paramMap, -1);
    }

    @Override
    public void startActivity(Intent intent) {
        // Even plain startActivity calls are routed and guarded, so two starts within 500 ms from
        // the same screen drop the second.
        startActivityByRouter(intent, null, -1);
    }

    /**
     * notice!
     * 标准路由启动，并且默认有防连续点击校验处理
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code is passed to the router; a guarded rejection means onActivityResult
        // never fires.
        startActivityByRouter(intent, null, requestCode);
    }

    public void startActivityForResult(Intent intent, HashMap<String, String> paramMap, int requestCode) {
        startActivityByRouter(intent, paramMap, requestCode);
    }

    /**
     * homeActivity的finish存在特殊
     */
    protected void carefulFinish() {
        // The home screen finishes without a check. Other screens start a home screen first if
        // none is on the stack, so backing out of the last screen lands on home instead of leaving
        // the app.
        if (this instanceof HomeActivity) {
            //首页退出就执行--当前页面销毁，退出app处理
            finishNoMatterHome();
        } else if (findActivity(HomeActivity.class) == null) {//若堆栈中没有HomeActivity，则添加一个
            // Goes through the router and its tap guard, so a start made less than 500 ms after
            // another guarded call is dropped, but the finish still happens.
            startActivity(new Intent(this, HomeActivity.class));
            finalFinish();
        } else {
            finalFinish();
        }
    }

    /**
     * 销毁当前activity，释放资源
     */
    protected void finalFinish() {
        // Resources are released before super.finish, so the screen leaves the stack and its
        // network scenes are released at once, not when the activity is destroyed.
        onReleaseResource();

        isPerformedFinish = true;
        super.finish();
    }

    /**
     * 真正启动activityForResult
     */
    protected void finalStartActivityForResult(Intent intent, int requestCode) {
        // The only path to the framework's start that avoids this class's routed override; hideApp
        // and startActivityWithoutRouter rely on it.
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 不管是否存在首页，直接结束当前页面
     */
    public void finishNoMatterHome() {
        finalFinish();
    }

    /**
     * 重写Activity的finish方法，添加关闭动画
     */
    @Override
    public void finish() {
        // The transition is set after finishing, so it applies to this finish.
        carefulFinish();
        overridePendingTransition(R.anim.slide_previous_enter, R.anim.slide_previous_exit);
    }

    /**
     * 带动画的finish,渐隐渐现
     */
    public void finishAlpha() {
        carefulFinish();
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * 带滑动动画的finish
     */
    public void finishSlippy() {
        carefulFinish();
        overridePendingTransition(R.anim.slide_previous_enter, R.anim.slide_previous_exit);
    }

    /**
     * 不带动画的finish
     */
    public void finishWithoutAnim() {
        carefulFinish();
        overridePendingTransition(0, 0);
    }

    public static void finishAllActivity() {
        try {
            // pop takes each screen off the stack before finishing it, so the removal inside
            // onReleaseResource finds nothing. The loop shrinks the stack by one per pass until it
            // is empty.
            while (sActivityStack != null && sActivityStack.size() > 0) {
                BaseActivity topActivity = sActivityStack.pop();
                if (topActivity != null) {
                    topActivity.finishNoMatterHome();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部跳转去提现
     */
    public boolean goGetCash() {
        boolean isCanPass = false;
        // Unlike startWebViewByKey, the H5-enabled flag is not checked here, only that the link
        // exists and has a URL.
        UrlManifestItem item = UrlManifestItem.getItemByKeyStrictly("wallet_cash");
        if (item != null && !TextUtils.isEmpty(item.mUrl)) {
            startWebView(item.mUrl);
            isCanPass = true;
        } else {
            toastShort("\u672a\u77e5\u5f02\u5e38\uff0c\u9875\u9762\u65e0\u6cd5\u8df3\u8f6c");
        }
        return isCanPass;
    }

    /**
     * 返回到首页的界面
     *
     * @param index 首页的tab下标
     */
    public void back2Home(int index) {
        ActivityNavigator.openHomeTab(this, index);
    }

    /**
     * 启动扫码界面
     */
    public void startQR() {
        ActivityNavigator.openScanner(this);
    }

    protected void tryExit() {
        // The first press only arms the exit and shows a hint. A Timer thread clears the flag
        // after 2000 ms, so a second press inside that window exits.
        if (!isCurrCanExit) {
            isCurrCanExit = true;
            toastShort(getString(R.string.press_again_to_exit));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isCurrCanExit = false;
                }
            }, 2000);
        } else {
            DialogUtils.cancelToasts();
            // While an update download or anti-fraud work is busy, the app is sent to the
            // background instead of being killed.
            if (isWorkingBackground()) {
                hideApp();
            } else {
                // exit
                exitApp();
            }
        }
    }

    /**
     * 判断app是否在后台忙碌中--更新、防欺诈
     */
    public static boolean isWorkingBackground() {
        // Static, so it can be checked from anywhere; reads the busy state of the update and
        // anti-fraud managers.
        return UpdateDialogManager.isDownloading() || AntiFraudManager.isBusy();
    }

    public static void exitApp() {
        //关闭所有页面
        BaseActivity.finishAllActivity();
        //记录下本次运行的时间
        AppPreferences.getInstance().setUsageLastTime(System.currentTimeMillis() / 1000);

        //等待500毫秒，等待最后一个页面退出
        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }


    public static void hideApp() {
        //进入手机桌面
        BaseActivity activity = BaseActivity.getTopActivity();
        if (activity != null) {
            try {
                Intent mHomeIntent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME);
                // Resolves which activity handles the HOME category, then starts that component
                // with a LAUNCHER intent, which brings the home screen forward.
                ResolveInfo mInfo = BaseApp.getInstance().getPackageManager().resolveActivity(mHomeIntent, 0);

                ActivityInfo mAactivityInfo = mInfo.activityInfo;
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherIntent.setComponent(new ComponentName(mAactivityInfo.packageName, mAactivityInfo.name));

                // Started with -1, outside the router and its tap guard.
                activity.finalStartActivityForResult(launcherIntent, -1);
            } catch (Exception e) {
                // If the lookup or launch fails, for example when nothing resolves, all screens
                // are finished instead.
                BaseActivity.finishAllActivity();
                AppLogger.logError("hideApp----->", "type_caught_exception", e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Baidu page statistics are paired with onPause so each visible period is recorded.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pending toasts are cancelled on every back press. While the overlay shows, back is
        // always consumed, and it hides the overlay only when the overlay was shown as cancelable.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            DialogUtils.cancelToasts();
            if (isProgressShowing()) {
                if (isProgressCancelable) {
                    hideProgress();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean isPerformedFinish() {
        return isPerformedFinish;
    }

    public boolean isPerformedDestroy() {
        return isPerformedDestroy;
    }

    @Override
    public void onDestroy() {
        // Marked first so code that checks isPerformedDestroy during cleanup sees the screen as
        // going away.
        isPerformedDestroy = true;
        // Covers screens destroyed without finalFinish, such as system finishes, so they still
        // leave the stack and release their scenes.
        if (!isPerformedFinish()) {
            onReleaseResource();
        }

        if (mRootBaseViewContain != null) {
            // The container's children are dropped before the fields pointing at them are nulled
            // below.
            mRootBaseViewContain.removeAllViews();
        }

        try {
            // Only fields declared in BaseActivity are cleared, not fields added by subclasses.
            // Static fields and fields ObjectUtil marks as primitive keep their values, and any
            // reflection error is swallowed.
            for (Field field : BaseActivity.class.getDeclaredFields()) {
                field.setAccessible(true);
            /*
             * Excludes primitive fields and static fields.
             */
                if (!ObjectUtil.isPrimitiveField(field)) {
                    if ((field.getModifiers() & Modifier.STATIC) != Modifier.STATIC) {
                        field.set(this, null);
                    }
                }
            }
        } catch (Exception e) {

        }

        AppLogger.logDebugFormat("", "%s.%s", getClass().getSimpleName(), "onDestroy()");

        // The framework's onDestroy runs last, after this class's fields are already null.
        super.onDestroy();
    }

    /**
     * Can be reached from finalFinish or onDestroy. The isPerformedFinish flag keeps onDestroy
     * from calling it after a finish, and repeated removal from the stack is harmless.
     */
    protected void onReleaseResource() {

        // 从全局activity栈中移除
        if (sActivityStack != null) {
            sActivityStack.remove(this);
        }

        NoNetWorkFloatWarningDialog.remove(this);

        // 清除activity关联的所有网络请求
        clearScene();
    }

    /**
     * 设置回调管理池
     *
     * @return
     */
    public LinkedList<WeakReference<NetSceneBase>> getSceneQueue() {
        // Created on first use, under a lock on the activity, so concurrent callers end up with
        // one list.
        if (mSceneQueue == null) {
            synchronized (this) {
                if (mSceneQueue == null) {
                    mSceneQueue = new LinkedList<>();
                }
            }
        }

        return mSceneQueue;
    }

    @Override
    public void storeScene(NetSceneBase sceneEnty) {
        // Only a weak reference is kept, so a scene that nothing else holds can be collected
        // before clearScene runs.
        getSceneQueue().add(new WeakReference<NetSceneBase>(sceneEnty));
    }

    public void clearScene() {
        try {
            // Each scene still alive is released, and collected or null entries are skipped. The
            // queue is then dropped so a later storeScene starts a fresh one. Any exception is
            // swallowed.
            if (!ObjectUtil.isEmpty(mSceneQueue)) {
                for (int i = 0; i < mSceneQueue.size(); i++) {
                    WeakReference<NetSceneBase> tmp = mSceneQueue.get(i);
                    if (tmp == null) {
                        continue;
                    }

                    NetSceneBase enty = tmp.get();
                    if (enty == null) {
                        continue;
                    }
                    enty.release();
                }
            }
            mSceneQueue = null;
        } catch (Exception e) {
        }
    }

    /**
     * 登录回调结果
     *
     * @param requestCode
     * @param resultCode
     * @return
     */
    public boolean isResult4LoginSuccess(int requestCode, int resultCode) {
        // Only the result code is checked against 88; the request code is ignored.
        return (resultCode == 88);
    }
}
