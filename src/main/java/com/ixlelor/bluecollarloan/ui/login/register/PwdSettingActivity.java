/*
 * Screen for setting a login password and a separate pay password during registration. Both fields
 * accept at most 16 characters without special characters. The commit button is enabled once both
 * fields are non-empty, and submit then enforces a minimum of 6 characters and that the two differ
 * before sending MD5 digests of both through SetPasswordScene. While the screen is resumed, focus
 * behavior for each field is collected from BehaviorDataBuilder. After the request ends, either
 * way, a report with those snapshots and the elapsed time is built on a pool thread.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.behavior.AntiFraudManager;
import com.ixlelor.bluecollarloan.behavior.BehaviorDataBuilder;
import com.ixlelor.bluecollarloan.jni.JNIUtils;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.tools.SpUtils;
import com.ixlelor.bluecollarloan.tools.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class PwdSettingActivity extends BaseActivity implements TextWatcher, BehaviorDataBuilder.ConfigChangeListener {
    @BindView(R.id.mEtLoginPasswordInput)
    EditText mEtLoginPasswordInput;
    @BindView(R.id.mEtPayPasswordInput)
    EditText mEtPayPasswordInput;
    @BindView(R.id.mBtnCommitAction)
    Button mBtnCommitAction;
    @BindView(R.id.mIvLoginPasswordEye)
    ImageView mIvLoginPasswordEye;
    @BindView(R.id.mIvPayPasswordEye)
    ImageView mIvPayPasswordEye;

    /**
     * The button progress animation shown while submitting. Any previous animation is cancelled
     * before a new one starts and again when submission ends.
     */
    private ObjectAnimator progressAnimator;
    /**
     * True while the login password is shown as plain text. Both visibility flags start false,
     * matching masked input.
     */
    private boolean loginPasswordVisible = false;
    private boolean payPasswordVisible = false;
    /**
     * Seconds since the epoch, recorded when the inputs are set up; reportBehavior subtracts it to
     * get the time spent on the screen.
     */
    private long startTime;
    /**
     * One JSON entry is appended per onChanged notification and the arrays are never cleared, so a
     * repeated submit reports every earlier snapshot too.
     */
    private JSONArray loginPasswordBehaviors = new JSONArray();
    private JSONArray payPasswordBehaviors = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_setting);
        // The fields must be bound before setupInputs, which dereferences them.
        ButterKnife.bind(this);
        setTitle("注册提钱乐");
        setupInputs();
    }

    private void setupInputs() {
        // Both fields share this activity as their TextWatcher, so an edit in either one
        // re-evaluates the commit button.
        mEtLoginPasswordInput.addTextChangedListener(this);
        mEtPayPasswordInput.addTextChangedListener(this);
        startTime = System.currentTimeMillis() / 1000;
        // setFilters replaces any filters already on the field, leaving only the length limit and
        // the special character filter.
        mEtLoginPasswordInput.setFilters(new InputFilter[]{
                ViewUtils.maxLengthFilter(16),
                ViewUtils.noSpecialCharFilter()
        });
        mEtPayPasswordInput.setFilters(new InputFilter[]{
                ViewUtils.maxLengthFilter(16),
                ViewUtils.noSpecialCharFilter()
        });
        setupEditorAction();
    }

    private void setupEditorAction() {
        // Only the pay password field gets this listener. Done submits only when both fields are
        // non-empty; otherwise it returns false and the keyboard's default handling applies.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isInputFilled()) {
                        hideSoftKeyBoard(v);
                        submit();
                        ret = true;
                    }
                }
                return ret;
            }
        };
        mEtPayPasswordInput.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        BehaviorDataBuilder behaviorDataBuilder = BehaviorDataBuilder.getInstance();
        // The listener is added on every resume and removed on pause, so snapshots only arrive
        // while the screen is in front. The keys passwd and pay_pwd here are the ones onChanged
        // reads back.
        behaviorDataBuilder.addListener(this);
        behaviorDataBuilder.bindFocusListenerWithMd5(this,
                "passwd", mEtLoginPasswordInput, true);
        behaviorDataBuilder.bindFocusListenerWithMd5(this,
                "pay_pwd", mEtPayPasswordInput, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        BehaviorDataBuilder.getInstance().removeListener(this);
    }

    @Override
    public void onChanged(BehaviorDataBuilder behaviorDataBuilder) {
        // Each notification appends the current snapshot for each field. A key missing from the
        // behavior info is simply skipped.
        JSONObject behaviorInfo = behaviorDataBuilder.getBehaviorInfo();
        JSONObject loginPasswordData = behaviorInfo.optJSONObject("passwd");
        JSONObject payPasswordData = behaviorInfo.optJSONObject("pay_pwd");
        if (loginPasswordData != null) {
            loginPasswordBehaviors.put(loginPasswordData);
        }
        if (payPasswordData != null) {
            payPasswordBehaviors.put(payPasswordData);
        }
    }

    @OnClick({R.id.mIvLoginPasswordEye, R.id.mIvPayPasswordEye, R.id.mBtnCommitAction})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mIvLoginPasswordEye:
                togglePasswordVisibility(mIvLoginPasswordEye);
                break;
            case R.id.mIvPayPasswordEye:
                togglePasswordVisibility(mIvPayPasswordEye);
                break;
            case R.id.mBtnCommitAction:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Reached both from the commit button and from the Done action. The checks run in order and
     * stop at the first failure: with login "abc12" and pay "x", only the login length message
     * appears. With "abc123" for both, the equality check fires and focus moves to the pay field.
     */
    private void submit() {
        String loginPassword = mEtLoginPasswordInput.getText().toString();
        String payPassword = mEtPayPasswordInput.getText().toString();
        if (loginPassword.length() < 6) {
            toastShort("登录密码不少于6位");
            clearInputFocus();
            ViewUtils.focusAndSelectEnd(mEtLoginPasswordInput);
        } else if (payPassword.length() < 6) {
            toastShort("交易密码不少于6位");
            clearInputFocus();
            ViewUtils.focusAndSelectEnd(mEtPayPasswordInput);
        } else if (payPassword.equals(loginPassword)) {
            toastShort("交易密码不能与登录密码相同");
            clearInputFocus();
            ViewUtils.focusAndSelectEnd(mEtPayPasswordInput);
        } else {
            // Focus is cleared and the button locked before the request, so another tap cannot
            // send a second request while this one is pending.
            clearInputFocus();
            setSubmitting(true);
            // agentCode is null when the intent has no such extra, and it is passed on unchanged.
            String agentCode = getIntent().getStringExtra("agent_code");
            NetCallBack netCallBack = new NetCallBack() {
                @Override
                public void onFailed(int statusCode, String errorInfo, NetSceneBase scene) {
                    setSubmitting(false);
                    toastShort(errorInfo);
                    // The behavior report is sent on failure as well, with is_success set to 0.
                    reportBehavior(false);
                }

                @Override
                public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                    setSubmitting(false);
                    UserSession.getInstance().onLoginSuccess();
                    reportBehavior(true);
                    // RESULT_OK tells the starting screen that the password was set before this
                    // screen slides away.
                    setResult(RESULT_OK);
                    finishSlippy();
                }
            };
            // The scene receives only MD5 digests of the two passwords, never the typed text.
            new SetPasswordScene().submitPassword(netCallBack,
                    MD5.getMessageDigest(loginPassword),
                    MD5.getMessageDigest(payPassword), agentCode);
        }
    }

    /**
     * Only clickability is toggled here. The enabled state stays whatever afterTextChanged last
     * set.
     */
    private void setSubmitting(boolean isSubmitting) {
        if (isSubmitting) {
            mBtnCommitAction.setClickable(false);
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator = AnimatorTool.showButtonProgress(mBtnCommitAction, "提交中");
        } else {
            mBtnCommitAction.setClickable(true);
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
        }
    }

    private void reportBehavior(final boolean success) {
        // The report is built, encoded and sent on NetThreadPool rather than on the UI thread.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BehaviorDataBuilder behaviorData = BehaviorDataBuilder.getInstance();
                JSONObject deviceInfo = behaviorData.getDeviceInfo();
                JSONObject extend = behaviorData.buildParams("is_success", success ? "1" : "0");
                long endTime = System.currentTimeMillis() / 1000;
                // Whole seconds between setup and the end of the request. For example, startTime
                // 1000 and endTime 1045 produce the string "45".
                long duration = endTime - startTime;
                JSONArray operationInfo = behaviorData.buildOperations(
                        behaviorData.buildPasswordParams(
                                loginPasswordBehaviors, payPasswordBehaviors
                        ), "duration", "" + duration,
                        "is_bottom", "1"
                );
                String content = behaviorData.buildReportJson(deviceInfo, operationInfo, extend);
                // The JSON text passes through JNIUtils.encodeBehaviorData before AntiFraudManager
                // receives it.
                content = JNIUtils.encodeBehaviorData(content);
                AntiFraudManager.reportAntiData("1", "", "APP",
                        true, content);
            }
        });
    }

    private void clearInputFocus() {
        mEtLoginPasswordInput.clearFocus();
        mEtPayPasswordInput.clearFocus();
    }

    private void togglePasswordVisibility(ImageView imageView) {
        boolean shown;
        // The eye icon is compared by identity to decide which field and which flag to update.
        if (imageView == mIvLoginPasswordEye) {
            shown = !loginPasswordVisible;
            // A visible field switches back to masking, and a hidden one gets
            // HideReturnsTransformationMethod, which shows the text. For example, with
            // loginPasswordVisible false: shown becomes true, the open eye icon is set, and the
            // flag flips to true.
            TransformationMethod transformationMethod =
                    loginPasswordVisible ?
                            PasswordTransformationMethod.getInstance() :
                            HideReturnsTransformationMethod.getInstance();
            mEtLoginPasswordInput.setTransformationMethod(transformationMethod);
            mIvLoginPasswordEye.setImageResource(shown ? R.drawable.icon_open_eye : R.drawable.icon_close_eye);
            loginPasswordVisible = !loginPasswordVisible;
            // The cursor is placed back at the end after the transformation changes.
            ViewUtils.focusAndSelectEnd(mEtLoginPasswordInput);
        } else if (imageView == mIvPayPasswordEye) {
            shown = !payPasswordVisible;
            TransformationMethod transformationMethod = payPasswordVisible ?
                    PasswordTransformationMethod.getInstance() :
                    HideReturnsTransformationMethod.getInstance();
            mEtPayPasswordInput.setTransformationMethod(transformationMethod);
            mIvPayPasswordEye.setImageResource(shown ? R.drawable.icon_open_eye : R.drawable.icon_close_eye);
            payPasswordVisible = !payPasswordVisible;
            ViewUtils.focusAndSelectEnd(mEtPayPasswordInput);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here. A one-character entry already enables the button, and
        // submit then rejects it by length.
        boolean enable = isInputFilled();
        mBtnCommitAction.setEnabled(enable);
        mBtnCommitAction.setClickable(enable);
    }

    private boolean isInputFilled() {
        Editable loginPassword = mEtLoginPasswordInput.getText();
        Editable payPassword = mEtPayPasswordInput.getText();
        if (loginPassword.length() == 0 || payPassword.length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void finalFinish() {
        // The null check skips hiding the keyboard when the button reference is not set; the
        // button's window is what gets its keyboard hidden.
        if (mBtnCommitAction != null) {
            hideSoftKeyBoard(mBtnCommitAction);
        }
        super.finalFinish();
    }

    @Override
    public void onDestroy() {
        SpUtils.clearAll(this);
        super.onDestroy();
    }
}
