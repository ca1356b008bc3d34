/*
 * A full-size overlay that covers a content area while it loads, fails or comes back empty.
 * showLoading shows a spinner, showErrorInfo shows an image, a message and a button chosen by an
 * error code, and hide removes the overlay. mCurrState holds 0 when hidden, 1 while loading, or
 * the last error code, and the button's click handler reads it. Depending on that state, a click
 * starts an update check, opens login, or calls the registered LoadingListener's onRetryClick
 * after showing the spinner again.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.ErrorMessages;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.update.UpdateManager;

public class LoadingHelper extends RelativeLayout {

    private LinearLayout mLlMainLayout;
    /**
     * Current mode. 0 means hidden, 1 means loading, and any other value is the error code last
     * passed to showErrorInfo. init overwrites this starting value through hide().
     */
    private int mCurrState = 47;
    private ImageView mIvLoadImg;
    private Button mBtnReload;
    private LoadingListener mListener;
    private TextView mTvPromptText;
    private View mPromptProgress;
    private RelativeLayout mPromptLayout;
    private CharSequence mEmptyInfo;
    private int mBgColor;
    private Drawable mEmptyDrawable;
    private Drawable mErrorDrawable;
    private CharSequence mLoadEmptyInfo;

    public LoadingHelper(Context ctx) {
        super(ctx);
        init();
    }

    public LoadingHelper(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    private void init() {
        // Runs before the edit-mode check, so the layout preview also starts hidden. In edit mode
        // the method returns before inflating, and every child view field stays null.
        hide();
        if (isInEditMode()) {
            return;
        }
        mEmptyInfo = getContext().getString(R.string.empty_data);
        mBgColor = getResources().getColor(R.color.default_bg);
        // With attachToRoot true, inflate returns the root, which is this view. The background
        // colours set later therefore paint the whole overlay.
        mPromptLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_helper, this, true);
        mLlMainLayout = (LinearLayout) findViewById(R.id.mLlMainLayout);
        mPromptProgress = findViewById(R.id.mGifProgress);
        mBtnReload = (Button) findViewById(R.id.mBtnReload);
        mTvPromptText = (TextView) findViewById(R.id.mTvPromptText);
        mIvLoadImg = (ImageView) findViewById(R.id.mIvLoadImg);
        // A clickable view consumes the touches it receives, so taps on the overlay do not reach
        // the content beneath it.
        setClickable(true);
        initListener();
        setErrorDrawable(getContext().getResources().getDrawable(R.drawable.ico_error_base));
    }

    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 19002072 is set only by showErrorInfo, whose matching case labels the
                // button as an update. One branch asks UpdateManager for its alternative update
                // style; the other shows a toast and runs a callback-less check.
                if (mCurrState == 19002072) {
                    if (UpdateManager.isBuglyUpdateStyle()) {
                        UpdateManager.upgradeWithBugly(true, false);
                    } else {
                        DialogUtils.showToast("正在检查更新...", 0);
                        UpdateManager.checkUpdateWithCallback(getContext(), null);
                    }
                } else if (mCurrState == -5 || mCurrState == 19002028) {
                    // For the two login codes, a logged-in user retries directly without the
                    // network check used by the last branch.
                    if (UserSession.getInstance().isLoggedIn()) {
                        // As below, a click without a listener does nothing.
                        if (mListener != null) {
                            loadWithAnim();
                        }
                    } else {
                        doLogin();
                        //登录页打开后，将提示改为刷新页面
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBtnReload != null && mTvPromptText != null) {
                                    // 99999 matches none of this handler's special states, so the
                                    // next click takes the network-check-and-retry path below.
                                    mCurrState = 99999;
                                    mIvLoadImg.setImageResource(R.drawable.ico_need_refresh);
                                    mTvPromptText.setText("登录后请刷新页面哦");
                                    mBtnReload.setText("刷新页面");
                                }
                            }
                        }, 500);
                    }
                } else {
                    // Only reached for states that are not login or update codes. With no network
                    // it shows a toast and does not retry.
                    if (!DeviceUtil.isNetworkAvailable()) {
                        DialogUtils.showToast("您尚未连接网络", Toast.LENGTH_SHORT);
                    } else if (mListener != null) {
                        loadWithAnim();
                    }
                }
            }
        };
        mBtnReload.setOnClickListener(listener);
    }

    /**
     * 设置空数据时显示的文字信息
     */
    public LoadingHelper setEmptyInfo(CharSequence msg) {
        mEmptyInfo = msg;
        return this;
    }

    public LoadingHelper setEmptyDrawable(Drawable drawable) {
        mEmptyDrawable = drawable;
        return this;
    }

    public LoadingHelper setErrorDrawable(Drawable drawable) {
        mErrorDrawable = drawable;
        return this;
    }

    public LoadingHelper setLoadEmptyInfo(String text) {
        mLoadEmptyInfo = text;
        return this;
    }

    /**
     * Switches to the spinner and state 1 before the listener runs, so isLoading is true while the
     * reload is in progress.
     */
    public void loadWithAnim() {
        showLoading();
        //加载新的数据
        load();
    }

    /**
     * Calls the listener directly, so setListener must have been called first. The click handler
     * checks for null before coming here.
     */
    public void load() {
        mListener.onRetryClick();
    }

    /**
     * 设置点击重新加载的事件
     */
    public LoadingHelper setListener(LoadingListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 删除点击重新加载的事件
     */
    public void removeListener() {
        this.mListener = null;
    }

    public boolean isLoading() {
        return mCurrState == 1;
    }

    public void showErrorInfo(CharSequence message, int errorCode) {
        // A non-empty message wins. Otherwise the text comes from ErrorMessages for the code, for
        // example message null with code -4 shows the looked-up text.
        String tmpMsg = !TextUtils.isEmpty(message) ? message.toString() : ErrorMessages.getMessage(errorCode);
        showErrorInfoUi(tmpMsg);
        // Reset on every call because the login and update cases replace the label. Without this,
        // an old label would stay on later errors.
        mBtnReload.setText("重新加载");
        //根据错误码设置图片和按钮文字
        mCurrState = errorCode;
        switch (mCurrState) {
            case -9:
                mIvLoadImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_net_error));
                break;
            case -8:
                mIvLoadImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_net_error));
                break;
            case -7:
                mIvLoadImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_net_error));
                break;
            //登录页面
            case -5:
            case 19002028:
                mBtnReload.setText("马上登录");
                mIvLoadImg.setImageDrawable(mErrorDrawable);
                break;
            case -4:
                mIvLoadImg.setImageDrawable(mErrorDrawable);
                break;
            //空数据
            case -3:
                // A drawable from setEmptyDrawable takes priority over the built-in empty image.
                if (mEmptyDrawable != null)
                    mIvLoadImg.setImageDrawable(mEmptyDrawable);
                else
                    mIvLoadImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_empty_data));
                // Replaces the text set by showErrorInfoUi with mEmptyInfo, so for code -3 the
                // message argument does not stay on screen.
                showEmptyInfo();
                break;
            case 19002072:
                mBtnReload.setText("马上更新");
                mIvLoadImg.setImageResource(R.drawable.ico_need_update);
                break;
            default:
                mIvLoadImg.setImageDrawable(mErrorDrawable);
                break;
        }
    }

    private void showEmptyInfo() {
        showEmptyInfo(null);
    }

    public void showEmptyInfo(String msg) {
        // A null argument keeps the previous text. A non-null one also becomes the default for
        // later empty states.
        if (msg != null) {
            mEmptyInfo = msg;
        }
        // Neither the background colour nor mCurrState changes here. Both keep whatever the
        // previous call set.
        setVisibility(View.VISIBLE);
        //隐藏转圈动画
        mPromptProgress.setVisibility(View.GONE);
        //显示文字
        mLlMainLayout.setVisibility(View.VISIBLE);
        mTvPromptText.setText(mEmptyInfo);
    }

    public void showLoading() {
        mCurrState = 1;
        // Loading uses a white background, while error and empty screens use mBgColor, set in
        // showErrorInfoUi.
        mPromptLayout.setBackgroundColor(Color.WHITE);
        setVisibility(View.VISIBLE);
        //隐藏文字
        mLlMainLayout.setVisibility(View.GONE);
        //正在加载，显示动画
        mPromptProgress.setVisibility(VISIBLE);
    }

    /**
     * 显示错误消息
     *
     * @param msg 错误消息
     */
    private void showErrorInfoUi(CharSequence msg) {
        mPromptLayout.setBackgroundColor(mBgColor);
        //显示自己
        setVisibility(View.VISIBLE);
        mLlMainLayout.setVisibility(View.VISIBLE);
        //隐藏转圈圈动画
        mPromptProgress.setVisibility(GONE);
        //显示错误描述
        mTvPromptText.setText(msg);
    }

    /**
     * 隐藏下状态
     */
    public void hide() {
        // Resets the state even when the view is already gone, so isLoading becomes false.
        mCurrState = 0;
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * 隐藏重新加载按钮
     */
    public void hideReLoadingBtn() {
        // Nothing in this class shows the button again after this call.
        mBtnReload.setVisibility(GONE);
    }

    /**
     * Opens login only when the view's context is a BaseActivity. Any other context gets a toast,
     * and a null context does nothing.
     */
    private void doLogin() {
        Context con = getContext();
        if (con != null) {
            if (con instanceof BaseActivity) {
                BaseActivity ctx = (BaseActivity) con;
                ctx.startLogin("http://m.app.example/schema/pop/");
            } else {
                DialogUtils.showToast("您需要到'我的'页面登录哦", Toast.LENGTH_SHORT);
            }
        }
    }
}
