/*
 * Drives ID card and face recognition requests from a WebViewActivity page's bridge through the
 * login gate and into the licence refusal dialog. It uses WalletHost helpers for sessions, dialogs
 * and started activities. pageAsksLoginThenLicence holds the shared sequence, and two tests run it
 * with different callback names. A third test logs in, starts both scan screens directly, and
 * checks that each shows a detector-failure dialog and finishes once that dialog is confirmed.
 */
package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.face.idcard.CustomIDCardScanActivity;
import com.ixlelor.bluecollarloan.face.liveness.CustomLivenessActivity;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RecognizeTest {

    /**
     * Both recognition paths must show this dialog text; it is matched with contains, so the title
     * and buttons around it do not matter.
     */
    static final String REFUSED = "授权失败，请核准手机系统时间，并确保网络畅通！";

    /**
     * A page asks for a recognition: a guest logs in first, then the licence is asked for; the stand-in
     * refuses, so the dialog shows; retry asks again, cancel only closes the dialog: the page gets no answer.
     */
    static void pageAsksLoginThenLicence(boolean idCard, String callback) {
        WalletHost host = new WalletHost();
        // The session must become a guest before the page starts, so the request meets no login
        // and the app asks for one.
        WalletHost.guest();
        WebViewActivity page = (WebViewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url_link", WalletHost.server().baseUrl() + "/files/pages/wallet.html"));
        String json = "{\"callBackName\":\"" + callback + "\"}";
        if (idCard) {
            page.webViewEvent.startIDCardRecognize(json);
        } else {
            page.webViewEvent.startFaceRecognize(json);
        }
        // Lets the bridge call's posted work run, so the toast and the login start exist before
        // they are read.
        WalletHost.runFor(10);
        assertEquals("请先登录", WalletHost.toast());
        Intent login = WalletHost.nextStart();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        WalletHost.loginSeeded();
        // Hands the login intent back with result code 88 and no data. loginSeeded has already set
        // a session, so the pending request can go on to the licence.
        shadowOf(page).receiveResult(login, 88, null);
        assertTrue(WalletHost.idleUntil(() -> WalletHost.dialogText().contains(REFUSED), WalletHost.WAIT));
        // Kept so the retry check can tell a new dialog from this one by identity.
        Object first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry must bring up a different dialog instance with the same text. Checking only the
        // text would pass while the first dialog was still showing.
        assertTrue(WalletHost.idleUntil(() -> ShadowDialog.getLatestDialog() != first && WalletHost.dialogText().contains(REFUSED), WalletHost.WAIT));
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        last.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WalletHost.runFor(10);
        assertFalse(last.isShowing());
        // The page must not be answered: no loaded url contains the callback name. String.valueOf
        // turns a null last url into "null" instead of throwing.
        assertFalse(String.valueOf(shadowOf(page.mCustomWebView.getWebView()).getLastLoadedUrl()).contains(callback));
    }

    @Test
    public void idCardFromPageEndsAtRefusedLicence() {
        pageAsksLoginThenLicence(true, "app.onIdCard");
    }

    @Test
    public void faceFromPageEndsAtRefusedLicence() {
        pageAsksLoginThenLicence(false, "onFace");
    }

    /**
     * Behind the licence: both scan screens refuse to start their detector and close.
     */
    @Test
    public void scanScreensRefuseWithoutLicence() {
        WalletHost host = new WalletHost();
        WalletHost.loginSeeded();
        // Both screens run in one test under the one seeded login; the raw Class array is cast
        // unchecked to the loop type.
        for (Class<? extends Activity> screen : new Class[]{CustomIDCardScanActivity.class, CustomLivenessActivity.class}) {
            Activity scan = host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
            assertTrue(WalletHost.dialogText().contains("检测器初始化失败"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            WalletHost.runFor(10);
            // isFinishing rather than isDestroyed, because confirming the dialog only asks the
            // screen to finish.
            assertTrue(scan.isFinishing());
        }
    }
}
