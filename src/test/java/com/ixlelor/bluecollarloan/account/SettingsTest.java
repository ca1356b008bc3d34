/*
 * Checks the settings page for a logged-in user from top to bottom. It checks the version text,
 * the cache size and clearing of a seeded cache file, and the push-settings link. It then checks a
 * file log carrying the SIM's provider, whose upload must return a URL serving the same bytes.
 * Last, logout must finish the page, end the session and leave no server session for the user.
 */
package com.ixlelor.bluecollarloan.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.FileLogger;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.ui.settings.SettingActivity;
import com.ixlelor.bluecollarloan.user.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInServer;

import static com.ixlelor.bluecollarloan.account.AccountHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: version, cache size and clear, push settings link, log upload, logout. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void pageConfigLoaded() {
        // Waits for the notification_setting page-config entry, which the push-settings row opens.
        assertTrue(idleUntil(() -> UrlManifestItem.getItemByKeyStrictly("notification_setting") != null, 15000));
    }

    @Test
    public void settingsJobs() throws Exception {
        StandInServer.User user = loginFresh();
        Context app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "page.tmp");
        // The 4096 zero bytes make the cache size non-zero, so its text has to start with a digit
        // from 1 to 9.
        Files.write(cached.toPath(), new byte[4096]);
        SettingActivity s = (SettingActivity) new AccountHost().start(new Intent(app, SettingActivity.class));
        String text = visibleText(s);
        assertTrue(text, text.contains("当前版本：V1.0.4") && text.contains("退出"));
        TextView size = s.findViewById(R.id.mTvSettingCache);
        assertTrue(idleUntil(() -> size.getText().toString().matches("[1-9].*"), 5000));
        tapExpectToast(s, R.id.mRlSettingClearCache, "已清除");
        assertFalse(cached.exists());
        tap(s, R.id.mRlSettingMsg);
        assertTrue(String.valueOf(nextStarted().getExtras()).contains("/files/pages/notification.html"));

        // On a first install the SDKs and the file log start once home is shown; as home does:
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460071234567890");
        BaseApp.getInstance().initSdks();
        FileLogger.logInfo("settings test", null);
        File log = new File(FileLogger.getLogPath());
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("provider:中国移动"));
        // A long press on the version text is what offers the log upload.
        s.findViewById(R.id.mTvSettingCurrVersion).performLongClick();
        confirm("您是否要上传本地日志?");
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mTvUpdateLog) != null, 10000));
        Dialog done = ShadowDialog.getLatestDialog();
        String shown = ((TextView) done.findViewById(R.id.mTvUpdateLog)).getText().toString();
        assertTrue(shown, shown.startsWith("文件路径为:" + server().baseUrl() + "/files/uploads/"));
        // The uploaded file is downloaded from the URL the dialog shows and must match the local
        // log byte for byte.
        try (InputStream in = new URL(shown.substring("文件路径为:".length())).openStream()) {
            assertArrayEquals(Files.readAllBytes(log.toPath()), in.readAllBytes());
        }

        tap(s, R.id.mTvSettingLogout);
        confirm("确定退出登录？");
        assertTrue(finishing(s));
        assertFalse(UserSession.getInstance().isLoggedIn());
        // After logout, no server session may still point to this user, compared by reference.
        for (StandInServer.Session session : server().sessions.values()) {
            assertTrue(session.user != user);
        }
    }
}
