/*
 * Tests UpdateManager's update check against the release JSON the server serves. decisionRules
 * edits that JSON and the ignored-versions preference between calls and asserts the FCheckState
 * each check reports. The launcher test follows the dialog path: home offers the release, ticking
 * "no prompt" ignores it, settings still offers it, and confirming downloads it through the server
 * as HTTP proxy and starts the APK install. The @After method undoes the server and preference
 * edits for later tests.
 */
package com.ixlelor.bluecollarloan.account;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.VersionConfig;
import com.ixlelor.bluecollarloan.navigation.JumpFacade;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.settings.SettingActivity;
import com.ixlelor.bluecollarloan.update.FCheckState;
import com.ixlelor.bluecollarloan.update.UpdateManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixlelor.bluecollarloan.account.AccountHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check (other/updateTips): its decision rules; from the launcher, the dialog, the download with MD5 check and install. */
@RunWith(AppTestRunner.class)
public class UpdateTest {

    @After
    public void serverOffersItsOwnRelease() {
        // Drops the test's edits of account_update.json from the server's state.
        server().state.remove("account_update.json");
        // AppPreferences is an app singleton that outlives the test's Application.
        AppPreferences.getInstance().setIgnoredUpdateVersions(Collections.<String>emptySet());
    }

    /** The check's answer, or null when it gives none, once the network is done. */
    private static FCheckState check(boolean skipIgnoreList) throws InterruptedException {
        // Stays null when the callback is never called, which check reports as "no answer".
        AtomicReference<FCheckState> state = new AtomicReference<>();
        UpdateManager.checkUpdateWithOptions(RuntimeEnvironment.getApplication(), skipIgnoreList, false, false, (s, info) -> state.set(s));
        settleNetwork();
        return state.get();
    }

    @Test
    public void decisionRules() throws Exception {
        JSONObject release = serverData("account_update.json");
        // The server's release, whose ignored-version key is "105", is newer than the installed
        // 1.0.4.
        assertEquals(FCheckState.NEWER_VERSION_FOUND, check(false));
        AppPreferences.getInstance().setIgnoredUpdateVersions(Collections.singleton("105"));
        // With "105" ignored the check reports IGNORE, unless skipIgnoreList is true.
        assertEquals(FCheckState.IGNORE, check(false));
        assertEquals(FCheckState.NEWER_VERSION_FOUND, check(true));
        release.put("min_version", "1.0.5");
        // With min_version 1.0.5 the update is forced, and the ignored list no longer applies.
        assertEquals(FCheckState.NEWER_VERSION_FOUND, check(false));
        // Only a download host in the tiqianle domain is offered; another gets no answer.
        release.put("link", server().baseUrl() + "/files/update/app-1.0.5.apk");
        assertNull(check(true));
        // A host that only contains the domain name inside a longer label is refused as well.
        release.put("link", "http://download.nottiqianle.example/files/update/app-1.0.5.apk");
        assertNull(check(true));
        release.put("version_name", "1.0.4");
        // With the link still refused, a version equal to the installed one gives
        // ALREADY_UP_TO_DATE, so the version comparison comes before the host check.
        assertEquals(FCheckState.ALREADY_UP_TO_DATE, check(true));
    }

    private static Dialog nextUpdateDialog(Dialog old) {
        // Waits for a showing dialog different from old that has the confirm button, so a dialog
        // left from an earlier step is not taken as the new one.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mTvUpdateSure) != null, 15000));
        return ShadowDialog.getLatestDialog();
    }

    /** From the launcher: home offers the server's release, settings' 版本更新 offers it too, and 立即更新 installs it. */
    @Test
    public void homeAndSettingsOfferTheReleaseThenDownloadChecksAndInstalls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the guide marked as shown, the launcher goes straight to home.
        VersionConfig.setGuideShown(true);
        AccountHost host = new AccountHost();
        host.launch();
        assertTrue(idleUntil(() -> host.followStarts() instanceof HomeActivity, 15000));
        Dialog d = nextUpdateDialog(null);
        assertEquals(serverData("account_update.json").getString("content"),
                ((TextView) d.findViewById(R.id.mUpdateDialogContent)).getText().toString());
        d.findViewById(R.id.mCbUpdateNoPrompt).performClick();
        d.findViewById(R.id.mTvUpdateCancel).performClick();
        // Ticking the box and then cancelling adds the release's key "105" to the ignored
        // versions.
        assertTrue(AppPreferences.getInstance().getIgnoredUpdateVersions().contains("105"));

        // The mine page's link to settings, which offers the release even so.
        assertTrue(JumpFacade.dispatchUrl(host.current, server().baseUrl() + "/files/pages/setting.html"));
        SettingActivity s = (SettingActivity) host.followStarts();
        // The release is offered here although it is on the ignored list.
        assertTrue(idleUntil(() -> visibleText(s).contains("可升级到1.0.5"), 10000));

        // The device reaches the download host through the stand-in server as its HTTP proxy; the system binds services.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(server().baseUrl()).getPort()));
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            s.findViewById(R.id.mRlSettingVersion).performClick();
            nextUpdateDialog(d).findViewById(R.id.mTvUpdateSure).performClick();
            // Polls for the install intent: ACTION_VIEW with the APK MIME type and a downloaded
            // file that is not empty.
            assertTrue(idleUntil(() -> {
                Intent i = nextStarted();
                return i != null && Intent.ACTION_VIEW.equals(i.getAction())
                        && "application/vnd.android.package-archive".equals(i.getType()) && new File(i.getData().getPath()).length() > 0;
            }, 15000));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(nm).getNotification(0) != null);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("robolectric.bindRealServices");
        }

        // A forced update: no "never" box, and "exit" closes the app.
        serverData("account_update.json").put("min_version", "1.0.5");
        Dialog old = ShadowDialog.getLatestDialog();
        // The forced dialog has no "never" box, so the earlier ignore has no effect on it.
        UpdateManager.checkUpdateSilently(s, false);
        Dialog forced = nextUpdateDialog(old);
        assertEquals(View.GONE, forced.findViewById(R.id.mCbUpdateNoPrompt).getVisibility());
        assertEquals("退出应用", ((TextView) forced.findViewById(R.id.mTvUpdateCancel)).getText().toString());
        forced.findViewById(R.id.mTvUpdateCancel).performClick();
        // Runs the main looper so the finish that follows the exit tap has taken place before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
    }
}
