/*
 * Helpers for the account tests, which act on StandInServer's state directly and drive the app's
 * screens. Users are put straight into usersByMobile and codes are read from session state.
 * loginFresh logs in through LoginScene without any screen and waits on the looper until its
 * callback reports. The UI helpers type text, tap, wait for toasts and confirm dialogs, and each
 * idles the looper long enough for the app to react.
 */
package com.ixlelor.bluecollarloan.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.tools.MD5;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tests' part of the host: fresh users on the stand-in server, typing, taps, toasts, dialogs. */
class AccountHost extends AppHost {

    static StandInServer server() {
        try {
            return StandInServer.shared();
        } catch (java.io.IOException e) {
            // A failure to reach the server becomes an unchecked exception, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A data file as the server holds it (read once into its state, where a test may change what it offers). */
    static org.json.JSONObject serverData(String name) throws Exception {
        java.util.Map<String, Object> state = server().state;
        // Locked on the map, so the lookup and its first fill happen as one step; later calls
        // return the same object, and any change a test makes to it is what the server then
        // offers.
        synchronized (state) {
            if (!state.containsKey(name)) {
                state.put(name, server().readJson(name));
            }
            return (org.json.JSONObject) state.get(name);
        }
    }

    /** A new user on the server, logged in through the app's login scene. */
    static StandInServer.User loginFresh() {
        String mobile = freshMobile();
        StandInServer.User user = addUser(mobile, "abc12345");
        // Null until a callback runs. The empty string means success; any other value is the
        // failure text, which then appears in the failed assertion.
        java.util.concurrent.atomic.AtomicReference<String> answer = new java.util.concurrent.atomic.AtomicReference<>();
        new com.ixlelor.bluecollarloan.ui.login.LoginScene().login(new com.ixlelor.bluecollarloan.network.NetCallBack() {
            @Override
            public void onFailed(int code, String info, com.ixlelor.bluecollarloan.network.NetSceneBase scene) {
                answer.set(info);
            }

            @Override
            public void onSuccess(com.ixlelor.bluecollarloan.network.base.JsonResolver resolver, com.ixlelor.bluecollarloan.network.NetSceneBase scene) {
                // The test's callback marks the session as logged in itself.
                com.ixlelor.bluecollarloan.user.UserSession.getInstance().onLoginSuccess();
                answer.set("");
            }
        }, mobile, MD5.getMessageDigest("abc12345"), "");
        assertTrue(idleUntil(() -> answer.get() != null, 10000));
        assertEquals("", answer.get());
        return user;
    }

    static String freshMobile() {
        // 137 followed by eight random zero-padded digits, so 42 gives 13700000042. Two calls can
        // collide, and addUser then replaces the earlier user.
        return "137" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** A user on the server; a null password leaves it without one (as after an SMS register). */
    static StandInServer.User addUser(String mobile, String password) {
        StandInServer.User user = new StandInServer.User();
        // The uid is derived from the mobile, so one number always gives the same uid.
        user.uid = "a" + mobile;
        user.mobile = mobile;
        user.passwdMd5 = password == null ? null : MD5.getMessageDigest(password);
        // Keyed by mobile, so any existing user with this number is replaced.
        server().usersByMobile.put(mobile, user);
        return user;
    }

    /** The session on the server that the last SMS code for this number was sent in. */
    static StandInServer.Session smsSession(String mobile) {
        // Returns the first match in the map's iteration order, or null when no session holds an
        // SMS for this number yet.
        for (StandInServer.Session s : server().sessions.values()) {
            if (mobile.equals(s.state.get("sms_mobile"))) {
                return s;
            }
        }
        return null;
    }

    static String smsCode(String mobile) {
        // The server sets the code only when the app's request arrives, so it is waited for.
        assertTrue(idleUntil(() -> smsSession(mobile) != null, 10000));
        return (String) smsSession(mobile).state.get("sms_code");
    }

    static void type(Activity a, int id, String text) {
        TextView view = a.findViewById(id);
        // Focus comes first, as it would for a user, so any focus-dependent behaviour of the
        // screen applies to the text.
        view.requestFocus();
        view.setText(text);
    }

    /** Taps a view and waits for the toast with this text. */
    static void tapExpectToast(Activity a, int id, String text) {
        // Toasts are counted before the tap, so an earlier toast with the same text does not end
        // the wait.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        // The wait's result is not checked; the assertion below fails and shows the last toast
        // text instead.
        idleUntil(() -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // 50 ms of looper time lets the work posted by the click run.
        runFor(50);
    }

    /** Waits for an alert dialog with this message and presses its positive button. */
    static void confirm(String message) {
        assertTrue(message, idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and only its message view.
            TextView m = d == null ? null : d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && m != null && message.equals(m.getText().toString());
        }, 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(50);
    }

    static Intent nextStarted() {
        // Takes the intent off the queue, so followStarts will not start it later.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static boolean finishing(Activity a) {
        // True once finish has been called, waiting up to 10 s.
        return idleUntil(a::isFinishing, 10000);
    }
}
