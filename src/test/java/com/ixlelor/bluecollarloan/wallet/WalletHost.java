/*
 * Static wallet-test helpers on top of AppHost. They set sessions through the app's own
 * UserSession and LoginScene against the server from StandInServer.shared(), and read the latest
 * toast, dialog, list item and started activity from Robolectric shadows. login always runs guest
 * first, so the guest session's answer settles before the login request goes out. The dialog
 * helpers assume the latest dialog is a support AlertDialog. Waits go through idleUntil, bounded
 * by WAIT.
 */
package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.ui.login.LoginScene;
import com.ixlelor.bluecollarloan.user.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet tests' part of the host: sessions (guest, the seeded user, a fresh user), toasts, dialogs, starts. */
class WalletHost extends AppHost {

    /**
     * Upper bound in milliseconds that idleUntil gets for server answers and dialogs.
     */
    static final long WAIT = 20000;

    static StandInServer server() {
        try {
            // The IOException is rethrown unchecked, so tests can call server() without declaring
            // it.
            return StandInServer.shared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No one logged in: the app forgets its session and reports its push token, whose answer brings a
     * new (guest) session; waited for, so that answer cannot cross a login's.
     */
    static void guest() {
        UserSession.getInstance().logout();
        // An empty session id means the guest session's answer has not arrived yet; the wait fails
        // the test after WAIT.
        assertTrue(idleUntil(() -> !UserSession.getInstance().getSessionId().isEmpty(), WAIT));
    }

    /** Logs the seeded user in through the app's login scene. */
    static void loginSeeded() {
        login("13800138000");
    }

    /** A new user (no wallet yet) on the server, logged in through the app's login scene; returns it. */
    static StandInServer.User loginFresh() {
        StandInServer.User user = new StandInServer.User();
        user.uid = "w" + UUID.randomUUID().toString().substring(0, 8);
        // The mobile is "139" plus eight digits derived from the uid hash. Abs and modulo bound
        // the number and %08d pads it: a hash of -12345 gives 12345, then "00012345", so the
        // mobile is "13900012345".
        user.mobile = "139" + String.format("%08d", Math.abs(user.uid.hashCode()) % 100000000);
        // The same password digest that login sends, so the stored user and the login request
        // agree.
        user.passwdMd5 = MD5.getMessageDigest("abc12345");
        user.state.put("name", "李四");
        user.state.put("credit_id", "320102199202023456");
        // The user is registered on the server under its mobile before login sends that mobile.
        server().usersByMobile.put(user.mobile, user);
        login(user.mobile);
        return user;
    }

    static void login(String mobile) {
        // Settling the guest session first keeps its answer from crossing the login's answer.
        guest();
        // Stays null until a callback runs: "" marks success and the server's info text marks
        // failure, so the assertEquals below shows that text when login fails.
        AtomicReference<String> answer = new AtomicReference<>();
        new LoginScene().login(new NetCallBack() {
            @Override
            public void onFailed(int code, String info, NetSceneBase scene) {
                answer.set(info);
            }

            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                // The session is told of the login inside the success callback, before the answer
                // is set.
                UserSession.getInstance().onLoginSuccess();
                answer.set("");
            }
        }, mobile, MD5.getMessageDigest("abc12345"), "");
        assertTrue(idleUntil(() -> answer.get() != null, WalletHost.WAIT));
        assertEquals("", answer.get());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the dialog shown last (title, message, list items and buttons), or "" when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog, or a hidden one, the result is "", so contains checks fail instead of
        // throwing.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder text = new StringBuilder(visibleText(dialog.getWindow().getDecorView()));
        // getListView is null for dialogs without a list, which ends the loop at once.
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Each list item goes on its own line after the visible text.
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    static String visibleText(android.view.View root) {
        return com.ixlelor.bluecollarloan.AppHost.textOf(root);
    }

    /** Taps the item of the list dialog shown last. */
    static void pickItem(String item) {
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // The first item whose toString equals the text is clicked, with both position and
                // id set to i.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // No matching item fails the test, with the item text as the message.
        throw new AssertionError(item);
    }

    /** Taps the visible view showing this text (or its clickable parent). */
    static void clickText(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; if no view shows the text, get(0) throws.
        android.view.View view = found.get(0);
        // Walks up to the nearest ancestor with a click listener. If none has one, it stops at the
        // root, and the root gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    /** The activity start asked for last (taken off the queue), or null. */
    static Intent nextStart() {
        Intent last = null;
        // Drains the whole queue and keeps only the last start, so earlier starts are lost to any
        // later call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    static boolean waitText(Activity activity, String text) {
        return idleUntil(() -> visibleText(activity).contains(text), WalletHost.WAIT);
    }

    /** Lets the app's 500 ms double-tap guard pass before the next tap. */
    static void pause() {
        try {
            // Sleeps on the real clock, 10 ms past the guard's 500 ms.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
