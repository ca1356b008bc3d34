/*
 * Tests the registration page and the set-password page it leads to. Each test starts
 * RegisterActivity through AccountHost and waits until the agent-code row is visible. It then
 * types into the form, taps the buttons and asserts either the toast or the page started next. A
 * successful registration starts PwdSettingActivity for a result, and committing it must log the
 * session in and leave the agent code and both password MD5s on the server's user. formRules also
 * switches the server's agent_code config to required and always switches it back.
 */
package com.ixlelor.bluecollarloan.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.login.register.PwdSettingActivity;
import com.ixlelor.bluecollarloan.ui.login.register.RegisterActivity;
import com.ixlelor.bluecollarloan.user.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import static com.ixlelor.bluecollarloan.account.AccountHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (agent code config and check, SMS code, verify), then the set-password page; the forms' rules and the protocol link. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own host.
     */
    private final AccountHost host = new AccountHost();

    @Before
    public void pageConfigLoaded() {
        // Every test waits, for up to 15 seconds, until the register_protocol entry of the page
        // config has loaded.
        assertTrue(idleUntil(() -> UrlManifestItem.getItemByKeyStrictly("register_protocol") != null, 15000));
    }

    private RegisterActivity start() {
        RegisterActivity a = (RegisterActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // Forms are filled only once the agent-code row is visible, the sign that the account
        // config has answered.
        assertTrue(idleUntil(() -> a.findViewById(R.id.mRlAgentContainer).getVisibility() == View.VISIBLE, 10000));
        return a;
    }

    @Test
    public void registerWithAgentCodeThenSetPassword() {
        String mobile = freshMobile();
        RegisterActivity a = start();
        // This is the hint for the optional case, when agent_code.necessary is 0.
        assertEquals("由推荐人提供（选填）", ((EditText) a.findViewById(R.id.mEtRegisterAgentCode)).getHint().toString());
        type(a, R.id.mEtRegisterPhoneNum, mobile);
        // The code must be requested first, because smsCode reads the code the server issued for
        // this mobile.
        tap(a, R.id.mTvRegisterGetSmsCode);
        type(a, R.id.mEtRegisterSmsCode, smsCode(mobile));
        type(a, R.id.mEtRegisterAgentCode, "AG1008");
        tapExpectToast(a, R.id.mBtnRegisterAction, "推荐码不存在[1]");
        type(a, R.id.mEtRegisterAgentCode, "ag10086");
        tap(a, R.id.mBtnRegisterAction);
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The password page is started for a result with request code 19.
        assertEquals(19, next.requestCode);
        Activity p = host.start(next.intent);
        assertTrue(p instanceof PwdSettingActivity);
        type(p, R.id.mEtLoginPasswordInput, "login123");
        type(p, R.id.mEtPayPasswordInput, "trade123");
        tap(p, R.id.mBtnCommitAction);
        // Committing finishes the page with RESULT_OK and logs in, and the server keeps only the
        // MD5 of each password.
        assertTrue(finishing(p));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(UserSession.getInstance().isLoggedIn());
        StandInServer.User user = server().usersByMobile.get(mobile);
        assertEquals("ag10086", user.agent);
        assertEquals(MD5.getMessageDigest("login123"), user.passwdMd5);
        assertEquals(MD5.getMessageDigest("trade123"), user.payPwdMd5);
    }

    /** A number that got its password meanwhile needs no password step: registering logs in and closes the page. */
    @Test
    public void registerWithoutPasswordStepFinishes() {
        String mobile = freshMobile();
        RegisterActivity a = start();
        type(a, R.id.mEtRegisterPhoneNum, mobile);
        tap(a, R.id.mTvRegisterGetSmsCode);
        type(a, R.id.mEtRegisterSmsCode, smsCode(mobile));
        // A uid numbered as the server numbers its users, so later registrations can go on numbering.
        addUser(mobile, "abc12345").uid = mobile.substring(3);
        tap(a, R.id.mBtnRegisterAction);
        assertTrue(finishing(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void formRules() throws Exception {
        RegisterActivity a = start();
        // A seven-digit number fails the phone rule before anything else is checked. The checks
        // run in the order phone number, six-digit SMS code, then an agent code of at least 5
        // characters if one was filled.
        type(a, R.id.mEtRegisterPhoneNum, "1380013");
        type(a, R.id.mEtRegisterSmsCode, "123456");
        tapExpectToast(a, R.id.mBtnRegisterAction, "请填写正确的手机号码");
        type(a, R.id.mEtRegisterPhoneNum, freshMobile());
        type(a, R.id.mEtRegisterSmsCode, "12345");
        tapExpectToast(a, R.id.mBtnRegisterAction, "请输入完整6位验证码");
        type(a, R.id.mEtRegisterSmsCode, "123456");
        type(a, R.id.mEtRegisterAgentCode, "AG10");
        tapExpectToast(a, R.id.mBtnRegisterAction, "推荐码为选填项，若填写则不少于5位");
        // A registered number is offered the login page with SMS.
        type(a, R.id.mEtRegisterPhoneNum, "13800138000");
        tap(a, R.id.mTvRegisterGetSmsCode);
        confirm("该手机号已注册，是否登录？");
        Intent login = nextStarted();
        // Starts that are not LoginActivity are skipped; if none is found, login is null and the
        // next line throws.
        while (login != null && !LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = nextStarted();
        }
        assertEquals("13800138000", login.getStringExtra("login_register_num"));
        assertTrue(login.getBooleanExtra("login_is_use_sms", false));

        // The server makes the agent code required.
        JSONObject agent = serverData("account_config.json").getJSONObject("agent_code");
        agent.put("necessary", 1);
        try {
            // A newly started page fetches the config again and so picks up the required flag.
            RegisterActivity b = start();
            assertEquals("由推荐人提供", ((EditText) b.findViewById(R.id.mEtRegisterAgentCode)).getHint().toString());
            type(b, R.id.mEtRegisterPhoneNum, freshMobile());
            type(b, R.id.mEtRegisterSmsCode, "123456");
            tapExpectToast(b, R.id.mBtnRegisterAction, "请填写推荐码");
            type(b, R.id.mEtRegisterAgentCode, "AG10");
            tapExpectToast(b, R.id.mBtnRegisterAction, "推荐码不少于5位");
            // The service protocol link (a page start, at least 500 ms after the last one).
            idleUntil(() -> false, 600);
            tap(b, R.id.mTvServiceProtocol);
            assertTrue(String.valueOf(nextStarted().getExtras()).contains("/files/pages/protocol.html"));
        } finally {
            agent.put("necessary", 0);
        }

        // The password page is started directly to check its own rules: login password at least 6,
        // trade password at least 6, and the two not equal.
        Activity p = host.start(new Intent(RuntimeEnvironment.getApplication(), PwdSettingActivity.class));
        type(p, R.id.mEtLoginPasswordInput, "login");
        type(p, R.id.mEtPayPasswordInput, "trade123");
        tapExpectToast(p, R.id.mBtnCommitAction, "登录密码不少于6位");
        type(p, R.id.mEtLoginPasswordInput, "login123");
        type(p, R.id.mEtPayPasswordInput, "trade");
        tapExpectToast(p, R.id.mBtnCommitAction, "交易密码不少于6位");
        type(p, R.id.mEtPayPasswordInput, "login123");
        tapExpectToast(p, R.id.mBtnCommitAction, "交易密码不能与登录密码相同");
    }
}
