/*
 * Exercises the login screen against StandInServer. Each test makes a user with a fresh number,
 * starts LoginActivity with the SMS-mode extra and a callback URL on the server, drives the form,
 * and checks both the screen's reactions and what the server recorded. Server-side values, such as
 * the picture code, the SMS code and the decoded behaviour reports, are read from session state.
 * The @Before step waits until the page config holds login_pic_code, so no test runs before the
 * config has loaded.
 */
package com.ixlelor.bluecollarloan.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SmsMessage;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.login.register.PwdSettingActivity;
import com.ixlelor.bluecollarloan.ui.login.register.RegisterActivity;
import com.ixlelor.bluecollarloan.user.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

import static com.ixlelor.bluecollarloan.account.AccountHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: password with the server's picture-code step, SMS, the behaviour report, and the form's rules. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * AccountHost's static helpers are imported; this instance is used only for start and
     * followStarts.
     */
    private final AccountHost host = new AccountHost();

    @Before
    public void pageConfigLoaded() {
        // The Application asks for the page config (url manifest) at its start.
        assertTrue(idleUntil(() -> UrlManifestItem.getItemByKeyStrictly("login_pic_code") != null, 15000));
    }

    private LoginActivity start(boolean sms) {
        // The callback points at the server's mine.html; loginReturnsToMineTab checks where it
        // leads.
        return (LoginActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("login_is_use_sms", sms)
                .putExtra("login_callback_url", server().baseUrl() + "/files/pages/mine.html"));
    }

    @Test
    public void passwordLoginAsksForPictureCodeAfterWrongPasswords() {
        String mobile = freshMobile();
        addUser(mobile, "abc12345");
        LoginActivity a = start(false);
        type(a, R.id.mEtAccountInput, mobile);
        type(a, R.id.mEtPasswordInput, "wrong999");
        tapExpectToast(a, R.id.mBtnLoginAction, "账号或密码错误[1]");
        // Two wrong passwords in a row, each answered with the same error toast; the server asks
        // for a picture code after these.
        tapExpectToast(a, R.id.mBtnLoginAction, "账号或密码错误[1]");
        type(a, R.id.mEtPasswordInput, "abc12345");
        // The right password is not enough now: the answer brings the picture-code image instead
        // of a login.
        tap(a, R.id.mBtnLoginAction);
        ImageView image = a.findViewById(R.id.mIvPicCodeImg);
        assertTrue(idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
        // The app's current session id finds the server session that holds the expected picture
        // code.
        StandInServer.Session session = server().sessions.get(UserSession.getInstance().getSessionId());
        type(a, R.id.mEtPicCodeInput, "12");
        // Two characters are rejected by the form itself, with the minimum-length toast.
        tapExpectToast(a, R.id.mBtnLoginAction, "验证码不少于4位");
        type(a, R.id.mEtPicCodeInput, (String) session.state.get("pic_code"));
        tap(a, R.id.mBtnLoginAction);
        assertTrue(finishing(a));
        // The activity must finish with result code 88 after the successful login.
        assertEquals(88, shadowOf(a).getResultCode());
        assertTrue(UserSession.getInstance().isLoggedIn());
        // The server session is now tied to the user that was just logged in.
        assertEquals(mobile, session.user.mobile);
    }

    /** Login asked for by the 我的 tab: its callback mine.html takes the user back to that tab of home. */
    @Test
    public void loginReturnsToMineTab() {
        String mobile = freshMobile();
        addUser(mobile, "abc12345");
        LoginActivity a = start(false);
        type(a, R.id.mEtAccountInput, mobile);
        type(a, R.id.mEtPasswordInput, "abc12345");
        tap(a, R.id.mBtnLoginAction);
        assertTrue(finishing(a));
        // Starts what the finishing login screen asked for, which must be home.
        HomeActivity home = (HomeActivity) host.followStarts();
        // Index 4 is the fifth and last tab; it is selected only after home has loaded, so the
        // selection is waited for.
        assertTrue(idleUntil(() -> ((ViewGroup) home.findViewById(R.id.mHomeTabsContainer)).getChildAt(4).isSelected(), 10000));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
    }

    @Test
    public void smsLoginWithCountdownAndReceivedCodeThenSetsPassword() {
        String mobile = freshMobile();
        // The user has no password, so after the SMS login the app goes on to password setting.
        addUser(mobile, null);
        LoginActivity a = start(true);
        type(a, R.id.mEtPhoneNumInput, mobile);
        tap(a, R.id.mTvGetSmsCode);
        String code = smsCode(mobile);
        TextView getCode = a.findViewById(R.id.mTvGetSmsCode);
        // The button's label changes once the countdown has started.
        assertTrue(idleUntil(() -> getCode.getText().toString().startsWith("重新发送"), 5000));
        // Leaving the screen and coming back: the countdown goes on.
        a.finish();
        // 1.5 s of real time and of looper time pass while the screen is closed.
        idleUntil(() -> false, 1500);
        LoginActivity b = start(true);
        TextView getCode2 = b.findViewById(R.id.mTvGetSmsCode);
        // The new screen carries on with the countdown: the label still shows a number in
        // brackets, and the button stays disabled.
        assertTrue(idleUntil(() -> getCode2.getText().toString().startsWith("重新发送 (") && !getCode2.isEnabled(), 5000));
        // The SMS arrives: the receiver fills the code.
        deliverSms((String) smsSession(mobile).state.get("sms_text"));
        TextView codeField = b.findViewById(R.id.mEtSmsCodeInput);
        assertTrue(idleUntil(() -> code.equals(codeField.getText().toString()), 5000));
        type(b, R.id.mEtPhoneNumInput, mobile);
        tap(b, R.id.mBtnLoginAction);
        // The password screen is started for a result, so it is read from this activity's
        // for-result queue and then started by hand.
        assertTrue(idleUntil(() -> shadowOf(b).peekNextStartedActivityForResult() != null, 10000));
        org.robolectric.shadows.ShadowActivity.IntentForResult pwd = shadowOf(b).getNextStartedActivityForResult();
        // The request code must be 17, and the target must be PwdSettingActivity.
        assertEquals(17, pwd.requestCode);
        assertEquals(PwdSettingActivity.class.getName(), pwd.intent.getComponent().getClassName());
        Activity p = host.start(pwd.intent);
        type(p, R.id.mEtLoginPasswordInput, "newpass1");
        type(p, R.id.mEtPayPasswordInput, "paypass1");
        tap(p, R.id.mBtnCommitAction);
        assertTrue(finishing(p));
        assertTrue(UserSession.getInstance().isLoggedIn());
        StandInServer.User user = server().usersByMobile.get(mobile);
        // The server now holds the MD5 of the new login password, not of the pay password.
        assertEquals(com.ixlelor.bluecollarloan.tools.MD5.getMessageDigest("newpass1"), user.passwdMd5);
    }

    /** Back on the screen 55 s after a code was sent: the short countdown's thread ends with it, and a new code counts down again. */
    @Test
    public void countdownRunsOutThenRestarts() throws Exception {
        String mobile = freshMobile();
        addUser(mobile, null);
        start(true).finish();
        // The last send is set 55 s back in server time, so the new screen's countdown has only
        // its remaining seconds to run, and its thread must end within the 8 s join below.
        com.ixlelor.bluecollarloan.base.AppPreferences.getInstance().setLastSmsTime(
                com.ixlelor.bluecollarloan.network.base.ServerTime.getServerTime() - 55000);
        LoginActivity a = start(true);
        // The private countdownThread field is read by reflection, so the test can join the
        // thread.
        java.lang.reflect.Field field = LoginActivity.class.getDeclaredField("countdownThread");
        field.setAccessible(true);
        Thread countdown = (Thread) field.get(a);
        countdown.join(8000);
        // join returns after 8 s even when the thread is still running, so liveness is checked
        // separately.
        assertTrue(!countdown.isAlive());
        TextView getCode = a.findViewById(R.id.mTvGetSmsCode);
        // After the thread ends, the button is enabled again and shows its starting label.
        assertTrue(idleUntil(() -> getCode.isEnabled() && "获取验证码".equals(getCode.getText().toString()), 5000));
        type(a, R.id.mEtPhoneNumInput, mobile);
        tap(a, R.id.mTvGetSmsCode);
        // A new send starts a fresh countdown, with a number in the label again.
        assertTrue(idleUntil(() -> getCode.getText().toString().startsWith("重新发送 ("), 5000));
    }

    @Test
    public void loginBehaviourReachesServerEncoded() {
        // No user with this number exists on the server, so the login fails.
        String mobile = freshMobile();
        LoginActivity a = start(false);
        type(a, R.id.mEtAccountInput, mobile);
        type(a, R.id.mEtPasswordInput, "secret77");
        tapExpectToast(a, R.id.mBtnLoginAction, "账号或密码错误[1]");
        // The login toast can come before the report reaches the server, so the report is waited
        // for.
        assertTrue(idleUntil(() -> report(mobile) != null, 10000));
        JSONObject data = report(mobile).optJSONObject("data");
        JSONObject operation = data.optJSONArray("operations").optJSONObject(0);
        // is_success must be "0" for this failed login.
        assertEquals("0", data.optJSONObject("extend").optString("is_success"));
        assertEquals(mobile, operation.optJSONArray("mobile").optJSONObject(0).optString("content"));
        // The password is reported as its MD5 digest, not as it was typed.
        assertEquals(com.ixlelor.bluecollarloan.tools.MD5.getMessageDigest("secret77"),
                operation.optJSONArray("passwd").optJSONObject(0).optString("content"));
    }

    /** The login report (type 2) the server decoded that holds this mobile (kept for the session or its user). */
    @SuppressWarnings("unchecked")
    private static JSONObject report(String mobile) {
        for (StandInServer.Session s : server().sessions.values()) {
            // Checks the session's own state and, when the session has a user, the user's state
            // too; without a user the session state is simply checked twice.
            for (java.util.Map<String, Object> state : java.util.Arrays.asList(s.state, s.user == null ? s.state : s.user.state)) {
                // A state without anti_data counts as an empty list.
                for (JSONObject r : (List<JSONObject>) state.getOrDefault("anti_data", java.util.Collections.emptyList())) {
                    // Only reports of type "2" count, matched by the mobile appearing anywhere in
                    // the report's JSON text.
                    if ("2".equals(r.optString("type")) && r.toString().contains(mobile)) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void formRules() {
        LoginActivity a = start(false);
        type(a, R.id.mEtAccountInput, "1380013");
        type(a, R.id.mEtPasswordInput, "abc12345");
        // An account of seven digits gets the format toast.
        tapExpectToast(a, R.id.mBtnLoginAction, "手机/邮箱格式有误");
        type(a, R.id.mEtAccountInput, "13800138000");
        type(a, R.id.mEtPasswordInput, "abc12");
        // Five characters are one short of the six the password needs.
        tapExpectToast(a, R.id.mBtnLoginAction, "登录密码不少于6位");
        // Switches to SMS mode on the same screen, so the SMS rules below apply.
        tap(a, R.id.mRbSmsLoginClick);
        type(a, R.id.mEtPhoneNumInput, "1380013");
        tapExpectToast(a, R.id.mTvGetSmsCode, "请填写正确的手机号码");
        type(a, R.id.mEtPhoneNumInput, "13800138000");
        type(a, R.id.mEtSmsCodeInput, "12345");
        // Five digits, where the form needs all six.
        tapExpectToast(a, R.id.mBtnLoginAction, "请输入完整的6位验证码");
        String unregistered = freshMobile();
        type(a, R.id.mEtPhoneNumInput, unregistered);
        // The fresh number has no user, so getting a code leads to a register prompt, and
        // confirming it starts RegisterActivity with the number.
        tap(a, R.id.mTvGetSmsCode);
        confirm("该手机号未注册，是否注册？");
        // nextStarted takes the intent off the queue without starting the activity.
        Intent register = nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(unregistered, register.getStringExtra("login_register_num"));
    }

    /** The network hands the device an SMS: a PDU in an SMS_RECEIVED broadcast. */
    static void deliverSms(String text) {
        // getSubmitPdu is given no service-centre address, and the number given becomes the PDU's
        // address field.
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "10690000", text, false);
        // One extra leading byte is added because a received 3gpp PDU starts with the
        // service-centre length and encodedMessage lacks that part; the zero left there marks it
        // as empty. For a 20-byte message the array is 21 bytes long.
        byte[] pdu = new byte[submit.encodedMessage.length + 1];
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        // The PDU array goes in the pdus extra and its encoding in format, and the broadcast is
        // sent through the Application.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
    }
}
