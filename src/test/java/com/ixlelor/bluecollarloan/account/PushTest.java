/*
 * Checks push handling from start to finish, with each step reading what the earlier ones left on
 * the server for one user. Starting the SDKs yields a registration id, and logging in must store
 * that id as the user's push_token. A notification posted through PushService must then be
 * acknowledged under its send_token and raise RefreshNotifier's force-refresh flag. Tapping that
 * notification must mark the message read on the server and start HomeActivity.
 */
package com.ixlelor.bluecollarloan.account;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.ui.discover.RefreshNotifier;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.settings.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;
import standin.StandInServer;

import static com.ixlelor.bluecollarloan.account.AccountHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push through the JPush stand-in: the registration id reaches the server, a notification is acknowledged, opening it opens its page and marks it read. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void registrationReceiveAndOpen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // On a first install the SDKs (JPush among them) start once home is shown; as home does:
        BaseApp.getInstance().initSdks();
        // Read before logging in so the value the app uploads afterwards can be compared with it.
        String regId = JPushInterface.getRegistrationID(app);
        // Logging in uploads the registration id again, now for the user.
        StandInServer.User user = loginFresh();
        // The upload is asynchronous, so the server state is polled for up to 10 seconds.
        assertTrue(idleUntil(() -> regId.equals(user.state.get("push_token")), 10000));

        new AccountHost().start(new Intent(app, SettingActivity.class));
        // A one-element array lets the lambda write the latest isForceRefresh value while the
        // variable stays effectively final.
        boolean[] redDot = new boolean[1];
        RefreshNotifier.getInstance().addListener(n -> redDot[0] = n.isForceRefresh());
        // The "s-" prefix ties the acknowledgement to this device, and msg_id 1 with its msg_type
        // decides the server key checked later: read_preferential_msg_type must become "[1]".
        String extra = new JSONObject().put("send_token", "s-" + regId).put("msg_id", "1")
                .put("msg_type", "preferential_msg_type").toString();
        // Notification id 7 is the one fetched from the NotificationManager shadow below.
        PushService.onNotification(app, 7, "新用户借款优惠", "首次借款享受手续费优惠", extra);
        assertTrue(idleUntil(() -> String.valueOf(user.state.get("push_received")).contains("s-" + regId), 10000));
        assertTrue(redDot[0]);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent stands for the user tapping the notification.
        shadowOf(nm).getNotification(7).contentIntent.send();
        assertTrue(idleUntil(() -> String.valueOf(user.state.get("read_preferential_msg_type")).equals("[1]"), 10000));
        Intent opened = nextStarted();
        // Earlier starts are skipped until HomeActivity turns up; when the queue runs out, opened
        // is null and the assertion below fails.
        while (opened != null && !HomeActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = nextStarted();
        }
        assertTrue(opened != null);
    }
}
