/*
 * Runs the phone-number sign-up screen: the user requests an SMS code, types it or has it filled
 * from an incoming SMS, optionally enters a referral code, and submits. On create it binds views,
 * prefills a number passed from login, and asks the server whether the referral field is shown and
 * required; those two flags then drive submitRegister's checks. Submission goes through an
 * optional referral-code check, then SMS verification. That either ends the flow with RESULT_OK or
 * opens PwdSettingActivity and waits for its result. A countdown thread and handler throttle code
 * requests, and focus data gathered while the page is resumed is reported in the background after
 * each attempt.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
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
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.SpUtils;
import com.ixlelor.bluecollarloan.tools.StringUtils;
import com.ixlelor.bluecollarloan.tools.ViewUtils;
import com.ixlelor.bluecollarloan.ui.login.CountDownThread;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.login.LoginResponse;
import com.ixlelor.bluecollarloan.ui.login.RegisterStatusResponse;
import com.ixlelor.bluecollarloan.ui.login.SMSReceiver;
import com.ixlelor.bluecollarloan.ui.login.SmsSendScene;
import com.ixlelor.bluecollarloan.ui.login.SmsVerifyScene;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.PhoneDivideEditText;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements TextWatcher, BehaviorDataBuilder.ConfigChangeListener,
        SMSReceiver.SmsCodeCallback,
        LoadingListener {

    @BindView(R.id.mTvCanNotReceiveCode)
    TextView mTvCanNotReceiveCode;
    @BindView(R.id.mLhRegisterLoader)
    LoadingHelper mLhRegisterLoader;
    /**
     * 手机号输入框
     */
    @BindView(R.id.mEtRegisterPhoneNum)
    PhoneDivideEditText mEtRegisterPhoneNum;
    /**
     * 验证码输入框
     */
    @BindView(R.id.mEtRegisterSmsCode)
    EditText mEtRegisterSmsCode;
    /**
     * 获取验证码按钮
     */
    @BindView(R.id.mTvRegisterGetSmsCode)
    TextView mTvRegisterGetSmsCode;
    /**
     * 推荐码容器
     */
    @BindView(R.id.mRlAgentContainer)
    RelativeLayout mRlAgentContainer;
    /**
     * 推荐码输入框
     */
    @BindView(R.id.mEtRegisterAgentCode)
    EditText mEtRegisterAgentCode;
    /**
     * 注册按钮
     */
    @BindView(R.id.mBtnRegisterAction)
    Button mBtnRegisterAction;
    /**
     * 服务协议
     */
    @BindView(R.id.mTvServiceProtocol)
    TextView mTvServiceProtocol;
    /**
     * 清空手机号按钮
     */
    @BindView(R.id.mIvRegisterPhoneNumDelete)
    ImageView mIvRegisterPhoneNumDelete;
    /**
     * 短信广播
     */
    private SMSReceiver smsReceiver;
    /**
     * 短信获取倒计时
     */
    private CountdownHandler smsHandler;
    /**
     * 短信倒计时
     */
    private CountDownThread countdownTimer;

    /**
     * 手机号行为跟踪
     */
    private JSONArray mobileTrackData = new JSONArray();
    /**
     * 短信行为跟踪
     */
    private JSONArray smsTrackData = new JSONArray();

    /**
     * 时间
     */
    private long startTime;
    /**
     * 按钮变化动画
     */
    private ObjectAnimator buttonAnimator;
    /**
     * 是否上报过短信
     */
    private boolean smsReportSent;
    /**
     * 是否显示推荐码
     */
    private boolean agentCodeVisible;
    /**
     * 推荐码是否必填
     */
    private boolean agentCodeRequired;

    /**
     * initViews must run before requestAgentCodeConfig, because the config callback writes to
     * bound views and the flags it sets feed submitRegister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        setTitle("注册提钱乐");
        initViews();
        requestAgentCodeConfig();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The loader's retry action calls back into onRetryClick, which repeats the config
        // request.
        mLhRegisterLoader.setListener(this);

        // Both fields report text changes to this activity so afterTextChanged can re-evaluate the
        // register button; the phone field uses its own listener hook.
        mEtRegisterPhoneNum.setCustomTextChangeListener(this);
        mEtRegisterSmsCode.addTextChangedListener(this);

        // Start of the visit in whole seconds. reportRegisterBehavior subtracts it from the
        // current second count to get the duration: opened at 1000 and reported at 1090 gives 90.
        startTime = System.currentTimeMillis() / 1000;

        initSmsReceiver();
        initEditorActions();

        //从登陆过来的直接帮他把验证码发出去
        String phoneNum = getIntent().getStringExtra("login_register_num");
        // A number handed over from the login page is filled in with separators, focus moves to
        // the code field, and half a second later the get-code button is clicked for the user.
        if (!TextUtils.isEmpty(phoneNum)) {
            mEtRegisterPhoneNum.setTextToSeparate(phoneNum);
            clearInputFocus();
            mEtRegisterSmsCode.requestFocus();
            mTvRegisterGetSmsCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The click is skipped when the view is gone or the button has been disabled
                    // meanwhile, for example by a countdown resumed in onResume.
                    if (mTvRegisterGetSmsCode != null && mTvRegisterGetSmsCode.isEnabled()) {
                        mTvRegisterGetSmsCode.performClick();
                    }
                }
            }, 500);
        }
    }

    /**
     * 获取是否应该显示推荐码、是否选填的网络请求
     */
    private void requestAgentCodeConfig() {
        AgentCodeConfigScene scene = new AgentCodeConfigScene();
        scene.doScene(new NetCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg, NetSceneBase scene) {
                mLhRegisterLoader.showErrorInfo(errMsg, errCode);
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase scene) {
                AgentCodeConfigResponse config = (AgentCodeConfigResponse) response;
                // Until this arrives both flags are false, so the referral field is treated as
                // hidden and ignored by submitRegister.
                agentCodeVisible = config.showAgentCode;
                agentCodeRequired = config.agentCodeRequired;
                mRlAgentContainer.setVisibility(agentCodeVisible ? View.VISIBLE : View.GONE);
                mEtRegisterAgentCode.setHint(agentCodeRequired ? "由推荐人提供" : "由推荐人提供（选填）");
            }
        });
    }

    @Override
    public void onRetryClick() {
        requestAgentCodeConfig();
    }

    /**
     * 回车支持，回车可注册
     */
    private void initEditorActions() {
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handleEvent = false;
                // Done on the code or referral field submits only when phone and code are both
                // non-empty; otherwise false is returned and the keyboard's default handling goes
                // on.
                if (actionId == EditorInfo.IME_ACTION_DONE && isInputValid()) {
                    hideSoftKeyBoard(v);
                    submitRegister();
                    handleEvent = true;
                }
                return handleEvent;
            }
        };
        mEtRegisterSmsCode.setOnEditorActionListener(listener);
        mEtRegisterAgentCode.setOnEditorActionListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seconds since the last code was sent, measured on server time so a reopened page resumes
        // the same 60-second window. A code sent 45 seconds ago gives time 45 and a countdown from
        // 15; zero, negative or 60 and above starts nothing.
        long time = (ServerTime.getServerTime() - AppPreferences.getInstance().getLastSmsTime()) / 1000;
        if (time > 0 && time < 60) {
            startCountdown((int) (60 - time));
        }

        // The listener is added on every resume and removed in onPause, so onChanged only collects
        // focus data while the page is in front.
        BehaviorDataBuilder builder = BehaviorDataBuilder.getInstance();
        builder.addListener(this);
        //记录手机号码/验证码
        builder.bindFocusListener(this, "mobile", mEtRegisterPhoneNum);
        builder.bindFocusListener(this, "sms_code", mEtRegisterSmsCode);
    }


    @Override
    public void onPause() {
        super.onPause();
        BehaviorDataBuilder.getInstance().removeListener(this);
    }

    private void initSmsReceiver() {
        smsReceiver = new SMSReceiver();
        // The receiver stays registered until onDestroy, where unregisterSmsReceiver undoes both
        // steps.
        smsReceiver.register(this);
        smsReceiver.setListener(this);
    }

    /**
     * 开始短信倒计时
     */
    private void startCountdown(int left) {
        // One handler is reused. While the thread runs, a later call only resets the remaining
        // seconds and does not start a second thread; once it has run out, a new one starts.
        if (smsHandler == null) {
            smsHandler = new CountdownHandler(this);
        }
        if (countdownTimer == null || !countdownTimer.isAlive()) {
            countdownTimer = new CountDownThread(smsHandler, left);
            countdownTimer.start();
        } else {
            countdownTimer.setRemainingSeconds(left);
        }
    }

    /**
     * 解绑短信广播
     */
    private void unregisterSmsReceiver() {
        // The listener is cleared first so the receiver no longer holds this activity once it is
        // unregistered.
        if (smsReceiver != null) {
            smsReceiver.clearListener();
            unregisterReceiver(smsReceiver);
        }
    }

    @OnClick({R.id.mTvRegisterGetSmsCode, R.id.mBtnRegisterAction, R.id.mTvServiceProtocol, R.id.mTvCanNotReceiveCode,
            R.id.mIvRegisterPhoneNumDelete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvRegisterPhoneNumDelete: {
                mEtRegisterPhoneNum.setText("");
                mEtRegisterPhoneNum.requestFocus();
            }
            break;
            case R.id.mTvRegisterGetSmsCode: {
                requestSmsCode();
            }
            break;
            case R.id.mBtnRegisterAction: {
                //注册
                submitRegister();
            }
            break;
            case R.id.mTvServiceProtocol: {
                openServiceProtocol();
            }
            break;
            case R.id.mTvCanNotReceiveCode: {
                showNoSmsDialog();
            }
            default: {
            }
            break;
        }
    }

    /**
     * 注册
     */
    private void submitRegister() {
        // The phone is read digits only, without separators, and the same check guards
        // requestSmsCode.
        String phone = mEtRegisterPhoneNum.getNonSeparatorText();
        String smsCode = mEtRegisterSmsCode.getText().toString();
        // agentCodeVisible stays false until the config reply arrives, so an early submit ignores
        // the referral field and sends an empty code.
        String agent = agentCodeVisible ? mEtRegisterAgentCode.getText().toString() : "";

        if (!StringUtils.isPhoneNumber(phone)) {
            toastShort("请填写正确的手机号码");
            clearInputFocus();
            ViewUtils.focusAndSelectEnd(mEtRegisterPhoneNum);
            return;
        }

        // Unlike isInputValid, which only needs a non-empty code, submission requires exactly six
        // characters.
        if (smsCode.length() != 6) {
            toastShort("请输入完整6位验证码");
            clearInputFocus();
            ViewUtils.focusAndSelectEnd(mEtRegisterSmsCode);
            return;
        }

        // When required, the referral code must be non-empty and at least 5 long. When optional,
        // it may be empty but needs 5 if filled. When hidden, it was forced empty above and
        // nothing is checked. So 1234 is rejected in both visible modes and 12345 passes.
        if (agentCodeVisible) {
            if (agentCodeRequired) {
                if (TextUtils.isEmpty(agent)) {
                    toastShort("请填写推荐码");
                    clearInputFocus();
                    ViewUtils.focusAndSelectEnd(mEtRegisterAgentCode);
                    return;
                }
                if (agent.length() < 5) {
                    toastShort("推荐码不少于5位");
                    clearInputFocus();
                    ViewUtils.focusAndSelectEnd(mEtRegisterAgentCode);
                    return;
                }
            } else {
                if (!TextUtils.isEmpty(agent) && agent.length() < 5) {
                    toastShort("推荐码为选填项，若填写则不少于5位");
                    clearInputFocus();
                    ViewUtils.focusAndSelectEnd(mEtRegisterAgentCode);
                    return;
                }
            }
        }

        // The button is locked before any request; each failure callback and registerUser's
        // success path unlock it again.
        setSubmitLoading(true);

        // A filled referral code must pass the server's existence check before registration is
        // attempted; an empty one goes straight to registration.
        if (!TextUtils.isEmpty(agent)) {
            checkAgentCodeThenRegister(agent, smsCode);
        } else {
            registerUser(agent, smsCode);
        }
    }

    /**
     * 检查推荐码是否正确，正确后才能调用注册方法
     *
     * @param agent   推荐码
     * @param smsCode 短信验证码
     */
    private void checkAgentCodeThenRegister(final String agent, final String smsCode) {
        AgentCodeCheckScene scene = new AgentCodeCheckScene();
        scene.checkAgentCodeExists(new NetCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg, NetSceneBase scene) {
                // A rejected code ends the attempt here with the server's message, and
                // registerUser is not called.
                toastShort(errMsg);
                setSubmitLoading(false);
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase scene) {
                registerUser(agent, smsCode);
            }
        }, agent);
    }

    /**
     * 注册用户，判断是否需要跳到下一页设置密码
     *
     * @param agent   推荐码
     * @param smsCode 短信验证码
     */
    private void registerUser(final String agent, final String smsCode) {
        SmsVerifyScene scene = new SmsVerifyScene();
        // The server verifies the SMS code and the reply is parsed as LoginResponse. Both outcomes
        // unlock the button and are reported to the behavior log before anything else happens.
        scene.sendSmsVerify(new NetCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg, NetSceneBase scene) {
                toastShort(errMsg);
                setSubmitLoading(false);
                //上报注册失败行为
                reportRegisterBehavior(false);
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase scene) {
                LoginResponse loginResponse = (LoginResponse) response;
                setSubmitLoading(false);
                //上报注册成功行为
                reportRegisterBehavior(true);
                // With no password step, the session is marked logged in, RESULT_OK is set and the
                // page is finished.
                if (!loginResponse.needSetPassword) {
                    //注册直接成功
                    UserSession.getInstance().onLoginSuccess();
                    setResult(RESULT_OK);
                    finishSlippy();
                } else {
                    //跳转至设置密码页面
                    goToPwdSetting(agent);
                }
            }
        }, smsCode, "14");
    }

    /**
     * 清除输入框焦点
     */
    private void clearInputFocus() {
        // Only the phone and code fields lose focus here; callers then focus the field that failed
        // validation.
        mEtRegisterPhoneNum.clearFocus();
        mEtRegisterSmsCode.clearFocus();
    }

    /**
     * 设置提交显示
     */
    private void setSubmitLoading(boolean loading) {
        // Any running animator is cancelled before a new one starts, so repeated calls never stack
        // two progress animations on the button.
        if (loading) {
            mBtnRegisterAction.setClickable(false);
            if (buttonAnimator != null) {
                buttonAnimator.cancel();
            }
            buttonAnimator = AnimatorTool.showButtonProgress(mBtnRegisterAction, "注册中");
        } else {
            mBtnRegisterAction.setClickable(true);
            if (buttonAnimator != null) {
                buttonAnimator.cancel();
            }
        }
    }

    /**
     * 需要设置密码时，跳至设置密码页
     */
    private void goToPwdSetting(String agent) {
        Intent intent = new Intent(this, PwdSettingActivity.class);
        intent.putExtra("agent_code", agent);
        // Request code 19 is the one onActivityResult checks. The referral code travels as
        // agent_code and is empty when none was entered.
        startActivityForResult(intent, 19);
    }

    /**
     * 异步上报注册行为
     */
    private void reportRegisterBehavior(final boolean isSuccess) {
        // Runs off the main thread. It gathers device info, the focus tracks collected in
        // onChanged, the success flag and the visit duration, encodes the JSON through JNIUtils
        // and hands it to AntiFraudManager.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BehaviorDataBuilder builder = BehaviorDataBuilder.getInstance();
                //设备信息
                JSONObject deviceInfo = builder.getDeviceInfo();
                //事件信息
                JSONObject eventInfo = builder.buildSmsParams(mobileTrackData, smsTrackData);
                //额外数据
                JSONObject params = builder.buildParams("is_success", isSuccess ? "1" : "0");
                //完整数据
                String fullData = builder.buildReportJson(deviceInfo, builder.buildOperations(eventInfo, "duration", (System.currentTimeMillis() / 1000 - startTime) + "", "is_bottom", "1"), params);
                AntiFraudManager.reportAntiData("1", "", "APP", true, JNIUtils.encodeBehaviorData(fullData));
            }
        });
    }

    /**
     * 获取不到验证码时的提示弹窗通知
     */
    private void showNoSmsDialog() {
        AlertDialog dialog = DialogUtils.buildConfirmDialog(this, "", "手机存在短信拦截软件、被标记为垃圾短信、地区运营商故障，均会导致收不到验证码，请核实后再尝试获取验证码。", "我知道了", null);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 打开服务协议
     */
    private void openServiceProtocol() {
        startWebViewByKey("register_protocol");
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // The button is disabled while the request is in flight. It is re-enabled on every outcome
        // except a successful send, where the countdown takes over its state.
        final String phone = mEtRegisterPhoneNum.getNonSeparatorText();
        if (!StringUtils.isPhoneNumber(phone)) {
            toastShort("请填写正确的手机号码");
            return;
        }
        mTvRegisterGetSmsCode.setEnabled(false);
        mTvRegisterGetSmsCode.setText("发送中...");
        SmsSendScene scene = new SmsSendScene();
        scene.sendSms(new NetCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg, NetSceneBase scene) {
                toastShort(errMsg);
                mTvRegisterGetSmsCode.setText("获取验证码");
                mTvRegisterGetSmsCode.setEnabled(true);
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase scene) {
                RegisterStatusResponse registerStatus = (RegisterStatusResponse) response;
                // An already registered number gets a dialog offering the SMS login page instead
                // of a code.
                if (registerStatus.registered) {
                    //已经注册过，提示是否跳转登录页
                    AlertDialog dialog = DialogUtils.showTwoButtonDialog(RegisterActivity.this, "", "该手机号已注册，是否登录？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToLogin();
                        }
                    }, null);
                    dialog.show();
                    mTvRegisterGetSmsCode.setEnabled(true);
                    mTvRegisterGetSmsCode.setText("获取验证码");
                } else if (registerStatus.needsVerify) {
                    // When the server flags the number as needing verification, its result text is
                    // shown as it is.
                    DialogUtils.showMessageWithListener(RegisterActivity.this, registerStatus.resultInfo, null).show();
                    mTvRegisterGetSmsCode.setEnabled(true);
                    mTvRegisterGetSmsCode.setText("获取验证码");
                } else {
                    //发送验证码成功 开始短信验证码倒计时
                    AppPreferences.getInstance().setLastSmsTime(ServerTime.getServerTime());
                    // Storing the server time of the send above lets onResume restore the
                    // remaining countdown if the page is reopened.
                    startCountdown(60);
                    mEtRegisterSmsCode.requestFocus();
                    // The send log is reported at most once per page instance, however many codes
                    // are requested.
                    if (!smsReportSent) {
                        smsReportSent = true;
                        //上报短信发送日志
                        NetThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                AntiFraudManager.reportSmsLog("23");
                            }
                        });
                    }
                }
            }
        }, phone, "15");
    }

    /**
     * 跳转至登录页，使用短信登录
     */
    private void jumpToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The number is passed without separators, with the SMS-login flag set, and this page
        // finishes so Back does not return to it.
        intent.putExtra("login_register_num", mEtRegisterPhoneNum.getNonSeparatorText());
        intent.putExtra("login_is_use_sms", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit of the phone or code field. The button is both enabled and made
        // clickable so it matches validity, and setSubmitLoading toggles clickability separately.
        boolean enable = isInputValid();
        mBtnRegisterAction.setEnabled(enable);
        mBtnRegisterAction.setClickable(enable);
    }

    /**
     * 是否输入完整，同时更新清空按钮的显示
     */
    private boolean isInputValid() {
        // Besides returning whether both fields have text, this shows the delete icon only while
        // the phone field holds digits.
        int phoneLength = mEtRegisterPhoneNum.getNonSeparatorText().length();
        mIvRegisterPhoneNumDelete.setVisibility(phoneLength == 0 ? View.GONE : View.VISIBLE);
        return !(phoneLength == 0 || mEtRegisterSmsCode.getText().length() == 0);
    }


    @Override
    public void onCodeReceived(String code) {
        // A code read from an incoming SMS replaces the field's text and the cursor goes to its
        // end; the null check guards a callback that arrives after the views are gone.
        if (mEtRegisterSmsCode != null) {
            mEtRegisterSmsCode.setText(code);
            ViewUtils.focusAndSelectEnd(mEtRegisterSmsCode);
        }
    }

    @Override
    public void onChanged(BehaviorDataBuilder builder) {
        // Each notification appends the current mobile and sms_code snapshots, so the arrays grow
        // with every change and are all sent by reportRegisterBehavior.
        JSONObject allData = builder.getBehaviorInfo();
        JSONObject phoneData = allData.optJSONObject("mobile");
        JSONObject smsData = allData.optJSONObject("sms_code");
        if (phoneData != null) {
            mobileTrackData.put(phoneData);
        }
        if (smsData != null) {
            smsTrackData.put(smsData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished password step closes this page too, passing RESULT_OK on to whoever started
        // registration.
        if (requestCode == 19 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finishWithoutAnim();
        }
    }

    @Override
    protected void finalFinish() {
        // The keyboard is hidden through the register button before the base finish, when the
        // button is still bound.
        if (mBtnRegisterAction != null) {
            hideSoftKeyBoard(mBtnRegisterAction);
        }
        super.finalFinish();
    }

    /**
     * 弱引用持有页面，防止内存泄漏
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<RegisterActivity> activityRef;

        public CountdownHandler(@NonNull RegisterActivity activity) {
            // Bound to the main looper so handleMessage can touch views even though the handler is
            // driven by CountDownThread.
            super(activity.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                RegisterActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // msg.what carries the remaining seconds. At 0 or less the button is re-enabled
                // with its default label; otherwise it stays disabled and shows the count, such as
                // 重新发送 (42).
                int sec = msg.what;
                if (activity.mTvRegisterGetSmsCode != null) {
                    activity.mTvRegisterGetSmsCode.setEnabled(sec <= 0);
                    activity.mTvRegisterGetSmsCode.setText(sec <= 0 ? "获取验证码" : "重新发送 (" + sec + ")");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The countdown thread is cancelled and dropped before the receiver is unregistered and
        // SpUtils.clearAll runs, all before the base class destroys the page.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        unregisterSmsReceiver();
        SpUtils.clearAll(this);
        super.onDestroy();
    }
}
