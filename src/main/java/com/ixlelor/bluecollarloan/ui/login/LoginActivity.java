/*
 * Runs a login screen with two modes, account and password or phone number and SMS code, chosen by
 * two radio buttons that swap input containers and slide an indicator. All five inputs feed one
 * text watcher that re-checks the current mode and enables the login button. doLogin sends the
 * request for that mode, and on success stores session data, may open the callback page, sets
 * result 88 and finishes. The isAccountLogin flag is shared by validation, login, the
 * forgot-password action and the SMS autofill callback. Focus listeners bound in onResume feed
 * onChanged, whose records reportLoginBehavior sends on a background pool after each login
 * outcome.
 */
package com.ixlelor.bluecollarloan.ui.login;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.anim.AnimationTool;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.anim.HeartbeatAnimation;
import com.ixlelor.bluecollarloan.behavior.AntiFraudManager;
import com.ixlelor.bluecollarloan.behavior.BehaviorDataBuilder;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.jni.JNIUtils;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.base.ServerTime;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.tools.SpUtils;
import com.ixlelor.bluecollarloan.tools.StringUtils;
import com.ixlelor.bluecollarloan.tools.ViewUtils;
import com.ixlelor.bluecollarloan.ui.login.register.PwdSettingActivity;
import com.ixlelor.bluecollarloan.ui.login.register.RegisterActivity;
import com.ixlelor.bluecollarloan.view.CustomImageView;
import com.ixlelor.bluecollarloan.view.PhoneDivideEditText;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One TextWatcher instance serves every input, so afterTextChanged cannot tell which field changed
 * and re-validates the whole current mode. The other listeners handle mode switching,
 * behavior-data updates and codes read from incoming SMS.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener
		, BehaviorDataBuilder.ConfigChangeListener, SMSReceiver.SmsCodeCallback {

    @BindView(R.id.mIvLoginGoBack)      CustomImageView mIvLoginGoBack;     //返回
    @BindView(R.id.mIvTiqianleLogo)     ImageView mIvTiqianleLogo;          //logo

    @BindView(R.id.mIvChooseIndicator)  ImageView mIvChooseIndicator;       //单选按钮动画
    @BindView(R.id.mRbAccountLoginClick)RadioButton mRbAccountLoginClick;   //账号密码登录按钮
    @BindView(R.id.mRbSmsLoginClick)    RadioButton mRbSmsLoginClick;       //短信登录按钮
    @BindView(R.id.mRlAccountLoginContainer) RelativeLayout mRlAccountLoginContainer;   //账号密码登录输入框容器
    @BindView(R.id.mEtAccountInput)     EditText mEtAccountInput;           //账号输入框
    @BindView(R.id.mIvAccountDelete)    ImageView mIvAccountDelete;         //账号输入框删除
    @BindView(R.id.mIvPasswordEye)      ImageView mIvPasswordEye;           //密码输入框可视化按钮
    @BindView(R.id.mEtPasswordInput)    EditText mEtPasswordInput;          //密码输入框
    @BindView(R.id.mLlPicContainer)     LinearLayout mLlPicContainer;       //图形验证码输入框容器
    @BindView(R.id.mEtPicCodeInput)     EditText mEtPicCodeInput;           //图形验证码输入框
    @BindView(R.id.mIvPicCodeRefresh)   ImageView mIvPicCodeRefresh;       //图形验证码更新按钮
    @BindView(R.id.mIvPicCodeImg)       ImageView mIvPicCodeImg;            //图形验证码
    @BindView(R.id.mVPicCodeDivider)    View mVPicCodeDivider;              //图形验证码前分割线

    @BindView(R.id.mRlSmsLoginContainer)RelativeLayout mRlSmsLoginContainer;//短信登录输入框容器
    @BindView(R.id.mEtPhoneNumInput)    PhoneDivideEditText mEtPhoneNumInput;//短信登录手机号输入框
    @BindView(R.id.mIvPhoneNumDelete)   ImageView mIvPhoneNumDelete;        //短信登录手机输入框删除按钮
    @BindView(R.id.mEtSmsCodeInput)     EditText mEtSmsCodeInput;           //短信登录短信输入框
    @BindView(R.id.mTvGetSmsCode)       TextView mTvGetSmsCode;             //短信登录短信获取按钮

    @BindView(R.id.mTvForgetPassword)   TextView mTvForgetPassword;         //忘记密码按钮

    @BindView(R.id.mBtnLoginAction)     Button mBtnLoginAction;             //登录按钮
    @BindView(R.id.mBtnGoRegister)      Button mBtnGoRegister;              //马上注册按钮

    @BindView(R.id.mLlLoginRoot)        LinearLayout mLlLoginRoot;          //登录页根布局

    //标记是否是账号密码登录
    private boolean isAccountLogin = true;
    //标记密码是否可见
    private boolean isPasswordVisible = false;
    //短信登录倒计时线程
    private CountDownThread countdownThread;
    //回跳链接
    private String callbackUrl;
    //登录按钮加载动画
    private ObjectAnimator loginProgressAnimator;
    //短信广播接收类
    private SMSReceiver smsReceiver;
    //单选按钮切换动画的位移距离，手机屏幕宽度的1/2
    private int indicatorWidth = ScreenUtils.getScreenWidth() / 2;
    //短信验证码倒计时的Handler
    private CountdownHandler countdownHandler;
    //标记是否已上报过短信发送日志，防止重复上报
    private boolean hasReportedSmsSent;

    //登录页键盘弹起监听
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    //键盘弹起后，登录页向上位移偏移量
    private int scrollOffset;
    //标识，记录界面的进入时间
    private long startTime;
    /**
     * These arrays are never cleared. onChanged appends to the four typed ones whenever the
     * behavior builder reports a change, and every reportLoginBehavior call serializes all of
     * them. A later login attempt in the same screen therefore also carries the records gathered
     * before earlier attempts.
     */
    private JSONArray eventRecords = new JSONArray();
    //标识，记录输入的密码次数
    private JSONArray passwordRecords = new JSONArray();
    //标识，记录输入的手机号
    private JSONArray mobileRecords = new JSONArray();
    //标识，记录输入的短信验证码
    private JSONArray smsCodeRecords = new JSONArray();
    //标识，记录输入的图形验证码
    private JSONArray imgCodeRecords = new JSONArray();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarTintOnCreate(false);
        super.onCreate(savedInstanceState);

        StatusBarUtils.createTint(this, false, 0);

        setContentView(R.layout.activity_login);
        // Binding must come before setupKeyboardListener and initViews, because both dereference
        // the bound view fields straight away.
        ButterKnife.bind(this);

        setWholeTitleVisibility(false);

        setupKeyboardListener();
        initViews();
    }

    /**
     * 设置键盘弹起监听布局上移
     */
    private void setupKeyboardListener() {
        //键盘弹起时根布局额外上移5dp
        scrollOffset = ScreenUtils.dp2px(this, 5.0F);
        // Runs on every layout pass. It treats the keyboard as shown when the hidden strip below
        // the visible frame exceeds a fifth of the screen height. Example: root height 1920 and
        // visible bottom 1100 hide 820 px, which exceeds 1920/5 = 384. If the login button's
        // bottom is at y=1250, offset is 150 and the root scrolls by 150 px plus 5 dp.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can still arrive while the activity is finishing, so those are
                // ignored.
                if (!isFinishing()) {
                    Rect rect = new Rect();
                    mLlLoginRoot.getWindowVisibleDisplayFrame(rect);
                    //被遮挡的高度超过屏幕高度的1/5时，视为键盘弹起，否则键盘缩回
                    if (mLlLoginRoot.getRootView().getHeight() - rect.bottom > ScreenUtils.getScreenHeight() / 5) {
                        //获取控件在当前页面屏幕中的y坐标值
                        int[] location = new int[2];
                        mBtnLoginAction.getLocationInWindow(location);
                        //计算控件最终显示所需高度与View最大高度的差值
                        int offset = location[1] + mBtnLoginAction.getHeight() - rect.bottom;
                        // A non-positive offset means the button is already above the keyboard.
                        // After a scroll, getLocationInWindow already includes the shift, so the
                        // next pass sees offset <= 0 and keeps the current scroll instead of
                        // adding to it.
                        if (offset > 0) {
                            //取账号密码登录按钮的y坐标值
                            mRbAccountLoginClick.getLocationInWindow(location);
                            //上移后该按钮仍在状态栏之下时才上移，以此确定登录页不会完全上移出当前界面
                            if (location[1] - offset > getStatusBarHeight()) {
                                // The move happens only if the account radio button would stay
                                // below the status bar, so the top of the form never slides fully
                                // out of view.
                                mLlLoginRoot.scrollTo(0, offset + scrollOffset);
                            }
                        }
                    } else {
                        //恢复原始滑动状态
                        mLlLoginRoot.scrollTo(0, 0);
                    }
                }
            }
        };
        // This listener is removed again in onDestroy. Without that removal the view tree would
        // keep calling into a destroyed activity.
        mLlLoginRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Read once when the screen is created and compared at login success to decide whether to
        // open a page before finishing.
        callbackUrl = getStringByKey("login_callback_url");
        //状态栏覆盖布局时，通过设置margin顶起返回按钮
        if(StatusBarUtils.isKitKatOrLater()) {
            // From KitKat on, the layout draws under the status bar, so the back button is pushed
            // down by exactly the status bar height.
            RelativeLayout.LayoutParams topBackBtnParams = (RelativeLayout.LayoutParams) mIvLoginGoBack.getLayoutParams();
            topBackBtnParams.topMargin = getStatusBarHeight();
            mIvLoginGoBack.setLayoutParams(topBackBtnParams);
        }
        //设置选择指示器宽度为屏幕宽度的1/2
        ViewGroup.LayoutParams params = mIvChooseIndicator.getLayoutParams();
        // indicatorWidth is also the slide distance used in onCheckedChanged, so the indicator
        // covers exactly one half of the screen.
        params.width = indicatorWidth;
        mIvChooseIndicator.setLayoutParams(params);
        mRbAccountLoginClick.setOnCheckedChangeListener(this);
        mRbSmsLoginClick.setOnCheckedChangeListener(this);
        //监听登录输入框变化
        mEtAccountInput.addTextChangedListener(this);
        mEtPasswordInput.addTextChangedListener(this);
        mEtPicCodeInput.addTextChangedListener(this);
        // The phone field reports edits through its own hook. Validation measures
        // getNonSeparatorText, so the separator characters never count toward its length.
        mEtPhoneNumInput.setCustomTextChangeListener(LoginActivity.this);
        mEtSmsCodeInput.addTextChangedListener(this);
        //标记进入界面时间戳
        startTime = System.currentTimeMillis() / 1000;
        //设置编辑框输入规则
        mEtPasswordInput.setFilters(new InputFilter[]{ViewUtils.maxLengthFilter(16), ViewUtils.noSpecialCharFilter()});
        //注册短信监听
        registerSmsReceiver();
        //设置监听输入法完成，实现快速登录
        setupEditorActions();
        //设置预填手机号及账号
        prefillInputs();
    }

    /**
     * Called from initViews and again from onNewIntent. The "login_is_use_sms" extra picks the
     * mode, and checking a radio button drives onCheckedChanged. Each branch clears focus first so
     * that exactly one field ends up focused. In SMS mode an explicit phone extra takes priority
     * over the session's stored number. When that extra is present, the code request is also fired
     * automatically.
     */
    private void prefillInputs() {
        if (getIntent().getBooleanExtra("login_is_use_sms", false)) {
            // 短验登录
            mRbSmsLoginClick.setChecked(true);
            // 预填账号
            String account = UserSession.getInstance().getAccountName();
            if (!TextUtils.isEmpty(account)) {
                mEtAccountInput.setText(account);
            }
            // 根据手机号预填
            String phone = getIntent().getStringExtra("login_register_num");
            if (!TextUtils.isEmpty(phone)) {
                mEtPhoneNumInput.setTextToSeparate(phone);
                clearAllFocus();
                mEtSmsCodeInput.requestFocus();
                // 自动发验证码
                mTvGetSmsCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvGetSmsCode != null && mTvGetSmsCode.isEnabled()) {
                            mTvGetSmsCode.performClick();
                        }
                    }
                }, 500);
            } else {
                //设置预填手机号等
                phone = UserSession.getInstance().getPhoneNum();
                if (!TextUtils.isEmpty(phone)) {
                    mEtPhoneNumInput.setTextToSeparate(phone);
                    clearAllFocus();
                    mEtSmsCodeInput.requestFocus();
                } else {
                    clearAllFocus();
                    mEtPhoneNumInput.requestFocus();
                }
            }
        } else {
            // 账密登录
            mRbAccountLoginClick.setChecked(true);
            //设置预填手机号等
            String phone = UserSession.getInstance().getPhoneNum();
            if (!TextUtils.isEmpty(phone)) {
                mEtPhoneNumInput.setTextToSeparate(phone);
            }
            // 预填账号
            String account = UserSession.getInstance().getAccountName();
            if (!TextUtils.isEmpty(account)) {
                mEtAccountInput.setText(account);
                clearAllFocus();
                mEtPasswordInput.requestFocus();
            } else {
                clearAllFocus();
                mEtAccountInput.requestFocus();
            }
        }

    }

    /**
     * 设置监听输入法完成事件，输入有效时直接登录
     */
    private void setupEditorActions() {
        // Logs in only on IME_ACTION_DONE with valid input. Returning false for other actions
        // leaves the default behavior, such as NEXT moving focus, in place.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && isInputValid()) {
                    hideSoftKeyBoard(v);
                    doLogin();
                    return true;
                }
                return false;
            }
        };
        // Attached only to the last field of each mode. The account and phone fields never trigger
        // a login from the keyboard.
        mEtPasswordInput.setOnEditorActionListener(listener);
        mEtPicCodeInput.setOnEditorActionListener(listener);
        mEtSmsCodeInput.setOnEditorActionListener(listener);
    }

    /**
     * 更新图形验证码组件
     */
    private void updatePicCodeVisibility(boolean shouldShow) {
        // Acts only on a visibility transition, so repeated calls with the same value do not
        // reload the picture. The picture is fetched once when the field first appears. Validity
        // is recomputed at the end because showing the field adds a required input.
        if (shouldShow) {
            if (mLlPicContainer.getVisibility() != View.VISIBLE) {
                mLlPicContainer.setVisibility(View.VISIBLE);
                mVPicCodeDivider.setVisibility(View.VISIBLE);
                refreshPicCode();
                //添加图形验证码后，更改编辑框的Action为跳转，点击完成会直接跳到验证码框
                mEtPasswordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        } else {
            if (mLlPicContainer.getVisibility() == View.VISIBLE) {
                mLlPicContainer.setVisibility(View.GONE);
                mVPicCodeDivider.setVisibility(View.GONE);
                //移除图形验证码，重置编辑框Action为完成，即直接在密码框完成登录
                mEtPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

        //处理验证码添加影响原登录按钮有效性状态
        boolean isValid = isInputValid();
        mBtnLoginAction.setEnabled(isValid);
        mBtnLoginAction.setClickable(isValid);
    }

    /**
     * 界面重新展示时，判断当前是否处于已经发送验证码的状态，如果该时间已经在60s内，
     * 则在短信登录处再次展示倒计时
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restores a countdown that was started before the screen was left. Both the stored time
        // and the current time come from ServerTime, in milliseconds. Example: the last send was
        // 20 500 ms ago, so offset is 20 and the countdown resumes at 40. An offset of 0 or of 60
        // and above starts nothing.
        long currTs = ServerTime.getServerTime();
        long lastSmsTime = AppPreferences.getInstance().getLastSmsTime();
        long offset = (currTs - lastSmsTime) / 1000;
        if (offset > 0 && offset < 60) {
            startCountdown((int) (60 - offset));
        }
        BehaviorDataBuilder behaviorDataBuilder = BehaviorDataBuilder.getInstance();
        // The listener is registered here and removed in onPause, so behavior updates reach this
        // screen only while it is in the foreground.
        behaviorDataBuilder.addListener(this);
        behaviorDataBuilder.bindFocusListener(this,"mobile",mEtAccountInput);
        behaviorDataBuilder.bindFocusListenerWithMd5(this,"passwd",mEtPasswordInput,true);
        behaviorDataBuilder.bindFocusListener(this,"imgcode",mEtPicCodeInput);
        // The phone field is bound under the same "mobile" key as the account field, so onChanged
        // stores both fields' records in mobileRecords.
        behaviorDataBuilder.bindFocusListener(this,"mobile",mEtPhoneNumInput);
        behaviorDataBuilder.bindFocusListener(this,"sms_code",mEtSmsCodeInput);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run first, because prefillInputs reads its extras from getIntent().
        setIntent(intent);
        prefillInputs();
    }

    @Override
    public void onPause () {
        super.onPause();
        BehaviorDataBuilder.getInstance().removeListener(this);
    }

    /**
     * 注册短信监听
     */
    private void registerSmsReceiver() {
        // The null check keeps the receiver from being registered twice for the same activity.
        if (smsReceiver == null) {
            smsReceiver = new SMSReceiver();
            smsReceiver.register(this);
            smsReceiver.setListener(this);
        }
    }

    /**
     * 清除回调监听，清除广播接收者
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            smsReceiver.clearListener();
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * 短信监听到验证码后的回调
     * @param code 短信验证码
     */
    @Override
    public void onCodeReceived(String code) {
        // The code is filled in for either mode. Focus moves to it only in SMS mode, so typing in
        // the account fields is not interrupted.
        if (mEtSmsCodeInput != null) {
            mEtSmsCodeInput.setText(code);
            // 当输入账密时，不再移动光标
            if (!isAccountLogin) {
                ViewUtils.focusAndSelectEnd(mEtSmsCodeInput);
            }
        }
    }

    @OnClick({R.id.mIvTiqianleLogo, R.id.mIvLoginGoBack, R.id.mIvAccountDelete, R.id.mIvPasswordEye, R.id.mIvPicCodeRefresh,
            R.id.mIvPicCodeImg, R.id.mIvPhoneNumDelete, R.id.mTvGetSmsCode, R.id.mBtnLoginAction, R.id.mTvForgetPassword,
            R.id.mBtnGoRegister})
    public void onClick(View v) {
        // Both the refresh icon and the picture itself reload the picture code.
        switch (v.getId()) {
            case R.id.mIvTiqianleLogo:
                HeartbeatAnimation.play(mIvTiqianleLogo);
                break;
            case R.id.mIvLoginGoBack:
                finishSlippy();
                break;
            case R.id.mIvAccountDelete:
                mEtAccountInput.setText("");
                mEtAccountInput.requestFocus();
                break;
            case R.id.mIvPasswordEye:
                togglePasswordVisibility();
                break;
            case R.id.mIvPicCodeRefresh:
            case R.id.mIvPicCodeImg:
                refreshPicCode();
                break;
            case R.id.mIvPhoneNumDelete:
                mEtPhoneNumInput.setText("");
                mEtPhoneNumInput.requestFocus();
                break;
            case R.id.mTvGetSmsCode:
                requestSmsCode();
                break;
            case R.id.mBtnLoginAction:
                doLogin();
                break;
            case R.id.mTvForgetPassword:
                onForgotPassword();
                break;
            case R.id.mBtnGoRegister:
                goToRegister(false);
                break;
        }
    }

    // 前往注册页面，可传递已经输入的手机号
    private void goToRegister(boolean needPhoneNum) {
        // The current phone number is passed only when the user accepts the "not registered"
        // dialog. A RESULT_OK reply for request 18 finishes this screen in onActivityResult.
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        if (needPhoneNum) {
            intent.putExtra("login_register_num", mEtPhoneNumInput.getNonSeparatorText());
        }
        // 请求码18：注册
        startActivityForResult(intent, 18);
    }

    /**
     * 发送短信验证码，未注册的手机号提示注册
     */
    private void requestSmsCode() {
        // The button is disabled and shows a sending label for the whole request, so repeated taps
        // send nothing extra. The response has three outcomes. needsVerify shows the server
        // message and re-enables the button. registered stores the send time and starts a
        // 60-second countdown, leaving the handler to re-enable the button at zero. Any other
        // response offers registration with the typed number.
        final String phoneNum = mEtPhoneNumInput.getNonSeparatorText();
        if (!StringUtils.isPhoneNumber(phoneNum)) {
            toastShort("请填写正确的手机号码");
        } else {
            mTvGetSmsCode.setEnabled(false);
            mTvGetSmsCode.setText("发送中...");
            new SmsSendScene().sendSms(new NetCallBack() {
                @Override
                public void onFailed(int errorNo, String errorInfo, NetSceneBase scene) {
                    toastShort(errorInfo);
                    mTvGetSmsCode.setText("获取验证码");
                    mTvGetSmsCode.setEnabled(true);
                }

                @Override
                public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                    // The callback relies on the response resolving to RegisterStatusResponse.
                    final RegisterStatusResponse registerStatus = (RegisterStatusResponse) resolver;
                    if (registerStatus.needsVerify) {
                        // 需要验证
                        DialogUtils.showMessageWithListener(LoginActivity.this, registerStatus.resultInfo, null).show();
                        mTvGetSmsCode.setEnabled(true);
                        mTvGetSmsCode.setText("获取验证码");
                    } else if (registerStatus.registered) {
                        // 发送短信
                        AppPreferences.getInstance().setLastSmsTime(ServerTime.getServerTime());
                        startCountdown(60);
                        mEtSmsCodeInput.requestFocus();
                        // 如果没有上报过短信发送日志，则上报
                        if (!hasReportedSmsSent) {
                            hasReportedSmsSent = true;
                            NetThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AntiFraudManager.reportSmsLog("23");
                                }
                            });
                        }
                    } else {
                        // 未注册
                        DialogUtils.showTwoButtonDialog(LoginActivity.this, "", "该手机号未注册，是否注册？",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goToRegister(true);
                                    }
                                }, null).show();
                        mTvGetSmsCode.setEnabled(true);
                        mTvGetSmsCode.setText("获取验证码");
                    }
                }
            }, phoneNum, "14");
        }
    }

    /**
     * 开始短信登录倒计时，倒计时线程仍在运行时，调用CountDownThread的setRemainingSeconds重置剩余秒数
     */
    private void startCountdown(int timeout) {
        // One handler is reused for the activity's lifetime; a thread until its count has run out.
        if (countdownHandler == null) {
            // The handler holds the activity only weakly, so reusing it across countdowns keeps no
            // extra strong references.
            countdownHandler = new CountdownHandler(this);
        }
        // Exactly one countdown thread runs at a time. Example: if onResume asks for 40 seconds
        // while a thread still has 25 left, the live thread is reset to 40 and no second thread is
        // posting to the handler.
        if (countdownThread == null || !countdownThread.isAlive()) {
            countdownThread = new CountDownThread(countdownHandler, timeout);
            countdownThread.start();
        } else {
            countdownThread.setRemainingSeconds(timeout);
        }
    }

    /**
     * 登录操作
     */
    private void doLogin() {
        // Focus is cleared before either path runs, so a field's focus-loss handling happens
        // before the request is built.
        clearAllFocus();
        if (isAccountLogin) {
            loginWithPassword();
        } else {
            loginWithSms();
        }
    }

    /**
     * 短信登录，验证手机号及验证码
     */
    private void loginWithSms() {
        // The phone number must pass the format check, and the code must be exactly 6 characters.
        // isInputValid only requires the fields to be non-empty, so the button can be enabled with
        // a short code and this method rejects it. On failure it shows a toast and puts the cursor
        // at the end of the offending field.
        final String phoneNum = mEtPhoneNumInput.getNonSeparatorText();
        if (!StringUtils.isPhoneNumber(phoneNum)) {
            toastShort("请填写正确的手机号码");
            clearAllFocus();
            ViewUtils.focusAndSelectEnd(mEtPhoneNumInput);
        } else {
            final String smsCode = mEtSmsCodeInput.getText().toString();
            if (smsCode.length() != 6) {
                toastShort("请输入完整的6位验证码");
                clearAllFocus();
                ViewUtils.focusAndSelectEnd(mEtSmsCodeInput);
            } else {
                clearAllFocus();
                showLoginLoading(true);
                // 进行短信登录
                new SmsVerifyScene().sendSmsVerify(new NetCallBack() {
                    @Override
                    public void onFailed(int errorNo, String errorInfo, NetSceneBase scene) {
                        showLoginLoading(false);
                        toastShort(errorInfo);
                        reportLoginBehavior(false);
                    }

                    @Override
                    public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                        showLoginLoading(false);
                        reportLoginBehavior(true);
                        UserSession.getInstance().setPhoneNum(phoneNum);
                        final LoginResponse loginResponse = (LoginResponse) resolver;
                        // When the server requires a password, the session is not marked logged in
                        // here. PwdSettingActivity returns RESULT_OK for request 17, and
                        // onActivityResult then finishes with 88.
                        if (!loginResponse.needSetPassword) {
                            UserSession.getInstance().onLoginSuccess();
                            // The callback page opens only when it is non-empty and differs from
                            // the pop value. In every case the screen sets result 88 and finishes.
                            if (!TextUtils.isEmpty(callbackUrl) && !"http://m.app.example/schema/pop/".equals(callbackUrl)) {
                                startWebView(callbackUrl);
                            }
                            setResult(88);
                            finishSlippy();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, PwdSettingActivity.class);
                            startActivityForResult(intent, 17);
                        }
                    }
                }, smsCode, "14");
            }
        }
    }

    /**
     * 登录操作，验证手机号/邮箱，密码是否根据规则输入，验证图形验证码
     */
    private void loginWithPassword() {
        // Checks run in order and stop at the first failure: the account must be a phone number or
        // an email, the password at least 6 characters (the input filter caps it at 16), and the
        // picture code at least 4 characters but only while its field is shown. The password is
        // sent as an MD5 digest.
        final String account = mEtAccountInput.getText().toString();
        final String password = mEtPasswordInput.getText().toString();

        // Stays empty while the picture field is hidden, so an empty code is sent in that case.
        String pic = "";
        if (mLlPicContainer.getVisibility() == View.VISIBLE) {
            pic = mEtPicCodeInput.getText().toString();
        }
        if (!StringUtils.isPhoneNumber(account) && !StringUtils.isEmail(account)) {
            toastShort("手机/邮箱格式有误");
            clearAllFocus();
            ViewUtils.focusAndSelectEnd(mEtAccountInput);
        } else if (password.length() < 6) {
            toastShort("登录密码不少于6位");
            clearAllFocus();
            ViewUtils.focusAndSelectEnd(mEtPasswordInput);
        } else if (mLlPicContainer.getVisibility() == View.VISIBLE && pic.length() < 4) {
            toastShort("验证码不少于4位");
            clearAllFocus();
            ViewUtils.focusAndSelectEnd(mEtPicCodeInput);
        } else {
            clearAllFocus();
            showLoginLoading(true);

            final String picCode = pic;
            new LoginScene().login(new NetCallBack() {
                @Override
                public void onFailed(int errorNo, String errorInfo, NetSceneBase scene) {
                    showLoginLoading(false);
                    toastShort(errorInfo);
                    reportLoginBehavior(false);
                }

                @Override
                public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                    showLoginLoading(false);
                    final AccountCheckResponse accountCheck = (AccountCheckResponse) resolver;
                    // needPicCode both shows the picture-code field and blocks completion. The user
                    // stays on the screen, and no behavior report is sent for that attempt.
                    updatePicCodeVisibility(accountCheck.needPicCode);
                    if (!accountCheck.needPicCode) {
                        // 成功
                        reportLoginBehavior(true);
                        // The account name is stored so that prefillInputs can fill it in and
                        // focus the password field on the next visit.
                        UserSession.getInstance().setAccountName(account);
                        UserSession.getInstance().onLoginSuccess();
                        if (!TextUtils.isEmpty(callbackUrl) && !"http://m.app.example/schema/pop/".equals(callbackUrl)) {
                            startWebView(callbackUrl);
                        }
                        setResult(88);
                        finishSlippy();
                    }
                }
            }, account, MD5.getMessageDigest(password), picCode);
        }
    }

    /**
     * 上报用户登录成功或者失败的行为数据
     */
    private void reportLoginBehavior(final boolean isSuccessful) {
        // The report is built on NetThreadPool and never on the main thread. duration is in whole
        // seconds since initViews. Example: startTime 1000 and endTime 1045 send "45". The
        // assembled JSON is encoded by JNIUtils before reportAntiData sends it.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BehaviorDataBuilder dataBuilder = BehaviorDataBuilder.getInstance();
                JSONObject deviceJson = dataBuilder.getDeviceInfo();

                JSONObject successJson = dataBuilder.buildParams("is_success", isSuccessful ? "1" : "0");
                JSONObject accountJson = dataBuilder.buildAccountParams(
                        eventRecords, passwordRecords, mobileRecords, smsCodeRecords, imgCodeRecords
                );
                long endTime = System.currentTimeMillis() / 1000;
                JSONArray operationsJson = dataBuilder.buildOperations(accountJson, "duration",
                        endTime - startTime + "", "is_bottom", "1");
                String reportJson = dataBuilder.buildReportJson(deviceJson, operationsJson, successJson);
                String reportData = JNIUtils.encodeBehaviorData(reportJson);

                AntiFraudManager.reportAntiData("2", "", "APP",
                        true, reportData);
            }
        });
    }

    /**
     * 切换密码的可见状态，点按眼睛图标可切换
     */
    private void togglePasswordVisibility() {
        // The flag is read before it is flipped. From the hidden state (false), the password is
        // shown and the open-eye icon set, then the flag becomes true, and the next tap reverses
        // this.
        TransformationMethod method = isPasswordVisible ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance();
        mEtPasswordInput.setTransformationMethod(method);
        mIvPasswordEye.setImageResource(isPasswordVisible ? R.drawable.icon_close_eye : R.drawable.icon_open_eye);
        isPasswordVisible = !isPasswordVisible;
        ViewUtils.focusAndSelectEnd(mEtPasswordInput);
    }

    /**
     * 登录方式切换，包括 账号密码登录 及 短信验证码登录
     * @param isChecked 是不是选择登录方法按钮
     */
    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        // A radio switch fires one unchecked and one checked event, and only the checked one is
        // handled. The early returns make a repeated selection of the current mode do nothing, for
        // example when prefillInputs checks the account button while that mode is already active.
        if (buttonView == null || !isChecked) {
            return;
        }
        if (buttonView.getId() == R.id.mRbAccountLoginClick) {
            if (isAccountLogin) {
                return;
            }
            isAccountLogin = true;
            mTvForgetPassword.setText("忘记密码");
            mRlSmsLoginContainer.setVisibility(View.GONE);
            mRlAccountLoginContainer.setVisibility(View.VISIBLE);
            clearAllFocus();
            ViewUtils.focusAndSelectEnd(mEtAccountInput);
        } else {
            if (!isAccountLogin) {
                return;
            }
            isAccountLogin = false;
            mTvForgetPassword.setText("收不到验证码");
            mRlAccountLoginContainer.setVisibility(View.GONE);
            mRlSmsLoginContainer.setVisibility(View.VISIBLE);
            clearAllFocus();
            ViewUtils.focusAndSelectEnd(mEtPhoneNumInput);
        }
        hideSoftKeyBoard(buttonView);

        if (isAccountLogin) {
            // The indicator slides over 300 ms between x=0 for the account mode and
            // x=indicatorWidth for the SMS mode.
            AnimatorTool.translationX(mIvChooseIndicator, indicatorWidth, 0, 300, AnimatorTool.NOCHANGE, null);
        } else {
            AnimatorTool.translationX(mIvChooseIndicator, 0, indicatorWidth, 300, AnimatorTool.NOCHANGE, null);
        }
        // The other mode has different required fields, so the button state is recomputed after
        // the switch.
        boolean valid = isInputValid();
        mBtnLoginAction.setEnabled(valid);
        mBtnLoginAction.setClickable(valid);
    }

    private void clearAllFocus() {
        mEtAccountInput.clearFocus();
        mEtPasswordInput.clearFocus();
        mEtPicCodeInput.clearFocus();
        mEtPhoneNumInput.clearFocus();
        mEtSmsCodeInput.clearFocus();
    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit to any of the inputs and recomputes the button state and the delete
        // icons.
        boolean isValid = isInputValid();
        mBtnLoginAction.setEnabled(isValid);
        mBtnLoginAction.setClickable(isValid);
    }

    /**
     * 验证当前输入的输入是否有效
     */
    private boolean isInputValid() {
        // Besides returning validity, this shows or hides the current mode's delete icon, so every
        // call site also refreshes that icon. Example in account mode: account "a" with password
        // "x" is valid while the picture field is hidden, and invalid once it is shown and still
        // empty.
        if (isAccountLogin) {
            Editable etAccount = mEtAccountInput.getText();
            mIvAccountDelete.setVisibility(etAccount.length() != 0 ? View.VISIBLE : View.GONE);
            return etAccount.length() != 0 && mEtPasswordInput.getText().length() != 0
                    && !(mLlPicContainer.getVisibility() == View.VISIBLE && mEtPicCodeInput.getText().length() == 0);
        } else {
            int length = mEtPhoneNumInput.getNonSeparatorText().length();
            mIvPhoneNumDelete.setVisibility(length != 0 ? View.VISIBLE : View.GONE);
            return length != 0 && mEtSmsCodeInput.getText().length() != 0;
        }

    }

    /**
     * 忘记密码事件
     */
    private void onForgotPassword() {
        // The same button does different things by mode: in account mode it opens the
        // password-recovery page, in SMS mode it explains why a code may not arrive.
        if (isAccountLogin) {
            startWebViewByKey("find_password");
        } else {
            String msg = "手机存在短信拦截软件、被标记为垃圾短信、地区运营商故障，均会导致收不到验证码，请核实后再尝试获取验证码。";
            AlertDialog dialog = DialogUtils.buildConfirmDialog(this, "", msg, "我知道了", null);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * 刷新图形验证码
     */
    private void refreshPicCode() {
        // The refresh icon spins without end until setPicCodeBitmap or onPicCodeError clears the
        // animation, and both run through PicCodeHandler. The handler is created lazily and reused
        // for every reload.
        AnimationTool.rotate(mIvPicCodeRefresh, 700, Animation.INFINITE);
        if (picCodeHandler == null) {
            picCodeHandler = new PicCodeHandler();
        }
        PicCodeLoader.loadPicCode(picCodeHandler);
    }

    /**
     * 刷新图形验证码并停止动画
     */
    public void setPicCodeBitmap(Bitmap bitmap) {
        if (mIvPicCodeRefresh != null) {
            mIvPicCodeRefresh.clearAnimation();
        }
        // A bitmap that arrives after the picture field is hidden only stops the spinner and is
        // not applied.
        if (bitmap != null && mIvPicCodeImg != null && mIvPicCodeImg.getVisibility() == View.VISIBLE) {
            mIvPicCodeImg.setImageBitmap(bitmap);
        }
    }

    /**
     * 获取图形验证码失败时的处理
     */
    public void onPicCodeError() {
        if (mIvPicCodeRefresh != null) {
            mIvPicCodeRefresh.clearAnimation();
        }
        toastShort("获取验证码时异常，请尝试刷新图片");
    }

    /**
     * An inner, non-static handler on the main looper, so it can call the activity's methods
     * directly. onDestroy drops its pending messages, and handleMessage ignores messages once the
     * activity is finishing. what -1 means failure, and what 0 carries the Bitmap in obj.
     */
    private PicCodeHandler picCodeHandler;
    @SuppressLint("HandlerLeak")
    public class PicCodeHandler extends Handler {
        public PicCodeHandler() {
            super(getMainLooper());
        }

        @Override
        public void handleMessage (Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case -1:
                        onPicCodeError();
                        break;
                    case 0:
                        setPicCodeBitmap((Bitmap) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Removes both message kinds so that no result is delivered after teardown.
         */
        public void clearPendingMessages () {
            removeMessages(0);
            removeMessages(-1);
        }
    }

    @Override
    public void onChanged (BehaviorDataBuilder behaviorDataBuilder) {
        // Takes the builder's current info and appends each of the four per-field objects that is
        // present. Missing keys are skipped, so an update for one field adds a record only to that
        // field's array.
        JSONObject allBehaviorInfo = behaviorDataBuilder.getBehaviorInfo();
        JSONObject passwdObj = allBehaviorInfo.optJSONObject("passwd");
        JSONObject mobileObj = allBehaviorInfo.optJSONObject("mobile");
        JSONObject smsCodeObj = allBehaviorInfo.optJSONObject("sms_code");
        JSONObject imgCodeObj = allBehaviorInfo.optJSONObject("imgcode");
        if(passwdObj!=null){
            passwordRecords.put(passwdObj);
        }
        if(mobileObj!=null){
            mobileRecords.put(mobileObj);
        }
        if(smsCodeObj!=null){
            smsCodeRecords.put(smsCodeObj);
        }
        if(imgCodeObj!=null){
            imgCodeRecords.put(imgCodeObj);
        }
    }

    /**
     * 显示登录时的Loading
     */
    private void showLoginLoading(boolean showLoading) {
        // Any running animator is cancelled before a new one starts, so only one progress
        // animation drives the button. Clicks are blocked while the request is in flight.
        if (showLoading) {
            mBtnLoginAction.setClickable(false);
            if (loginProgressAnimator != null) {
                loginProgressAnimator.cancel();
            }
            loginProgressAnimator = AnimatorTool.showButtonProgress(mBtnLoginAction, "登录中");
        } else {
            mBtnLoginAction.setClickable(true);
            if (loginProgressAnimator != null) {
                loginProgressAnimator.cancel();
            }
        }
    }

    @Override
    protected void finalFinish () {
        // The keyboard is hidden through a view that is still attached, before the base class
        // finishes the activity.
        if (mBtnLoginAction != null) {
            hideSoftKeyBoard(mBtnLoginAction);
        }
        super.finalFinish();
    }

    @Override
    public void onDestroy() {
        // Teardown cancels every source of later callbacks: the layout listener, the countdown
        // thread, queued picture messages and the SMS receiver. After that it clears SpUtils data
        // for this context.
        if (layoutListener != null && mLlLoginRoot != null) {
            mLlLoginRoot.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        if (countdownThread != null) {
            countdownThread.cancel();
            countdownThread = null;
        }

        if (picCodeHandler != null) {
            picCodeHandler.clearPendingMessages();
            picCodeHandler = null;
        }

        unregisterSmsReceiver();
        SpUtils.clearAll(this);

        super.onDestroy();
    }

    // 设置密码或注册成功后，直接完成
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 17 (password setup) and request 18 (registration) with RESULT_OK finish
        // this screen. They pass on result 88 and skip the exit animation.
        if (resultCode == RESULT_OK
                && (requestCode == 17 || requestCode == 18)) {
            setResult(88);
            finishWithoutAnim();
        }
    }

    /**
     * 设置短信登录倒计时的Handler，使用弱引用，防止内存泄露
     */
    private static class CountdownHandler extends Handler {
        /**
         * A weak reference, so pending countdown messages do not keep a finished activity alive.
         */
        private WeakReference<LoginActivity> activityRef;
        public CountdownHandler (@NonNull LoginActivity activity) {
            super(activity.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                LoginActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    // msg.what carries the remaining seconds, and only values from -1 to 60 are
                    // applied. Example: 42 disables the button and shows "重新发送 (42)". 0 or -1
                    // re-enables it with the default label.
                    int time = msg.what;
                    if (msg.what <= 60 && msg.what >= -1 && activity.mTvGetSmsCode != null) {
                        activity.mTvGetSmsCode.setEnabled(time <= 0);
                        activity.mTvGetSmsCode.setText((time <= 0) ? "获取验证码" : "重新发送 (" + time + ")");
                    }
                }
            }
        }
    }

}
