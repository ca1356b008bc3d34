/*
 * Opens the test screen as a logged-out user, presses each of its nine buttons and checks what
 * each one starts. click presses a button and runs the looper for 100 ms. It then takes the next
 * started intent from the activity, or, when that is null, from the application, because some
 * buttons start their screen through the application context. target reduces an intent to its
 * component class name, or to its action when the intent is implicit. The last part puts the
 * screen's loader into an error state and presses its reload button.
 */
package com.ixlelor.bluecollarloan.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.login.register.PwdSettingActivity;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.ui.splash.SplashActivity;
import com.ixlelor.bluecollarloan.ui.splash.VideoGuideActivity;
import com.ixlelor.bluecollarloan.ui.test.TestActivity;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TestScreenTest {

    private static Intent click(TestActivity screen, int id) {
        ((Button) screen.findViewById(id)).performClick();
        AppHost.runFor(100);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null from both sources means the button started nothing; target would then throw a
        // NullPointerException.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Implicit intents have no component, so their action is compared instead, as with
        // ACTION_PICK below.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Each button of the test screen (route "test") does what it names; its loader's button without a listener. */
    @Test
    public void buttonsDoWhatTheyName() throws Exception {
        AppHost host = new AppHost();
        UserSession.getInstance().logout();
        TestActivity screen = (TestActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));

        // Face and ID card need a logged-in user first.
        assertEquals(LoginActivity.class.getName(), target(click(screen, R.id.mBtn1)));
        assertEquals(LoginActivity.class.getName(), target(click(screen, R.id.mBtn2)));
        assertEquals(PwdSettingActivity.class.getName(), target(click(screen, R.id.mBtn3)));
        assertEquals(Intent.ACTION_PICK, target(click(screen, R.id.mBtn4)));
        Intent js = click(screen, R.id.mBtn5);
        // Only the url_link extra is checked for button 5; its component is not checked.
        assertEquals("http://m.loanapp.example/test/app.html", js.getStringExtra("url_link"));
        Intent msg = click(screen, R.id.mBtn6);
        assertEquals(PersonalMsgActivity.class.getName(), target(msg));
        assertTrue(msg.getBooleanExtra("is_have_new_push", false));
        assertEquals(SplashActivity.class.getName(), target(click(screen, R.id.mBtn7)));
        // Button 5 opened a web page less than 500 ms earlier; without this wait, button 8's open
        // would be dropped and click would return null.
        Thread.sleep(600); // web pages open at most once in 500 ms
        Intent register = click(screen, R.id.mBtn8);
        assertEquals(WebViewActivity.class.getName(), target(register));
        assertEquals("https://m.loanapp.example/register/index.html", register.getStringExtra("url_link"));
        assertEquals(VideoGuideActivity.class.getName(), target(click(screen, R.id.mBtn9)));

        // The screen's loader has no reload listener: for a logged-in user, its login-error button does nothing.
        LoadingHelper loader = screen.findViewById(R.id.mTestLoader);
        // The login state is switched after the buttons, so the earlier presses still saw a
        // logged-out user.
        UserSession.getInstance().setLoggedIn(true);
        loader.showErrorInfo("", -5);
        loader.findViewById(R.id.mBtnReload).performClick();
        // The loader still being VISIBLE after the click is how "does nothing" is observed.
        assertEquals(View.VISIBLE, loader.getVisibility());
    }
}
