/*
 * Tests the personal message page for a guest and then for the seeded user. The static helpers
 * call the app's own scenes directly: login() logs in as the login screen does, and redDot() reads
 * the server's message dot. The page must clear the local message flag and show the login hint.
 * After a login result it must load ten messages, then three more, and open a message on tap. A
 * new-push intent must make it refresh from the first page.
 */
package com.ixlelor.bluecollarloan.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.ui.login.LoginScene;
import com.ixlelor.bluecollarloan.ui.msgcenter.MessageCenterNotifier;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.ui.shopping.MsgCenterRedDotScene;
import com.ixlelor.bluecollarloan.ui.shopping.MsgRedDotResponse;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MsgCenterTest {

    /** Logs the seeded user in as the login screen does; returns whether it worked. */
    static boolean login() {
        // done[0] means an answer came and done[1] means success, so a failure or a 10-second
        // timeout returns false.
        boolean[] done = new boolean[2];
        new LoginScene().login(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                // The session is marked as logged in from the callback, as the login screen does
                // on success.
                UserSession.getInstance().onLoginSuccess();
                done[0] = done[1] = true;
            }

            @Override
            public void onFailed(int code, String msg, NetSceneBase scene) {
                done[0] = true;
            }
        }, "13800138000", MD5.getMessageDigest("abc12345"), "");
        Frames.until(() -> done[0], 10000);
        return done[1];
    }

    /** The server's message red dot of the caller, as the shopping tab asks it. */
    static Boolean redDot() {
        // The value stays null when the request fails or times out, and then null is returned.
        Boolean[] dot = new Boolean[1];
        new MsgCenterRedDotScene().doScene(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                dot[0] = ((MsgRedDotResponse) resolver).needRedDot;
            }

            @Override
            public void onFailed(int code, String msg, NetSceneBase scene) {
            }
        });
        Frames.until(() -> dot[0] != null, 10000);
        return dot[0];
    }

    /**
     * Counts the wrapped adapter's items and gives -1 while the list has no adapter.
     */
    static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.mRvMsgContent);
        return list.getAdapter() == null ? -1 : ((CustomRecyclerView.LoadMoreAdapter) list.getAdapter()).mAdapter.getItemCount();
    }

    /** Guest hint, login that reloads, pages by offset up to the total, a tap opens; listing clears the red dot. */
    @Test
    public void guestLoginListPagingOpen() {
        // The page has to open for a guest so the login hint shows.
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().logout();
        }
        Frames.freshApp();
        // The flag is raised and 2 seconds of frames run, so that opening the page has to clear
        // it.
        MessageCenterNotifier.setFlagAndNotify(true);
        Frames.run(2000);
        AppHost host = new AppHost();
        Activity a = host.start(new Intent(RuntimeEnvironment.getApplication(), PersonalMsgActivity.class));
        assertFalse(MessageCenterNotifier.getInstance().getFlag());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mBtnLoginClick).getVisibility());
        // Earlier posts, the tap-guard reset among them, run before the tap.
        Frames.run(1000);
        a.findViewById(R.id.mBtnLoginClick).performClick();
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(toLogin.getComponent().getClassName().endsWith("LoginActivity"));

        assertTrue(login());
        // Delivering the login result, request code 88 here, makes the page reload the list now
        // that the user is logged in.
        shadowOf(a).receiveResult(toLogin, 88, null);
        // The first page holds 10 messages, and only the first has a picture.
        assertTrue(Frames.until(() -> rows(a) == 10, 10000));
        assertEquals(View.GONE, a.findViewById(R.id.mLlHintLayer).getVisibility());
        RecyclerView list = a.findViewById(R.id.mRvMsgContent);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("系统升级公告", ((TextView) first.findViewById(R.id.mTvMsgTitle)).getText().toString());
        assertEquals("系统将于凌晨维护", ((TextView) first.findViewById(R.id.mTvMsgDes)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.mTvMsgTime)).getText().length() > 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.mIvMsgPic).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mIvMsgPic).getVisibility());

        // Scrolling to the end loads by offset until the total of 13, so the second page brings
        // three.
        for (int i = 0; i < 5 && rows(a) == 10; i++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            Frames.run(1000);
        }
        assertTrue(Frames.until(() -> rows(a) == 13, 10000));
        // Loading the list has cleared the server's red dot for this user.
        assertEquals(Boolean.FALSE, redDot());
        list.scrollToPosition(0);
        Frames.run(1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mLlMsgContainer).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url_link").endsWith("/files/pages/ad.html"));
        // A long press goes to the list's long-click (the page's item listener), which takes it.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mLlMsgContainer).performLongClick());

        // Opened again on a new message (delivered to the running page): the list is refreshed from the
        // first page. Frame by frame: the pull-to-refresh animation needs the app's clock to move.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), PersonalMsgActivity.class).putExtra("is_have_new_push", true);
        try {
            // onNewIntent is protected, so it is called by reflection on the running page rather
            // than by starting a new one.
            java.lang.reflect.Method onNewIntent = PersonalMsgActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
            onNewIntent.invoke(a, again);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // b is the same running page; the refresh happens there.
        Activity b = a;
        PtrFrameLayout ptr = b.findViewById(R.id.mPtrPersonalMsg);
        assertTrue(Frames.until(ptr::isRefreshing, 10000));
        assertTrue(Frames.until(() -> !ptr.isRefreshing() && rows(b) == 10, 10000));
    }
}
