/*
 * Calls the WebViewEvent registered as FQL_JSBridge on a WebViewActivity page's web view directly,
 * as a page script would. Each test then checks the screen changes and the javascript: callback
 * urls the bridge loads back into the page. WebTests supplies page opening, the bridge, the last
 * loaded url and the started intents, and idle lets posted UI work run. The tests cover the full
 * set of page events, malformed JSON, and logout, WeChat pay and close against the server.
 */
package com.ixlelor.bluecollarloan.webview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.ui.settings.SettingActivity;
import com.ixlelor.bluecollarloan.ui.wallet.cash.BorrowCashActivity;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewEvent;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BridgeEventsTest {

    private static void idle() {
        // 500 ms of looper time covers posted title, loading and progress updates.
        AppHost.runFor(500);
    }

    /** The JSON text that a javascript: callback url hands the page as its one string argument. */
    private static JSONObject answer(String url) throws Exception {
        // Takes the text between the first '(' and the last ')', reads it as one JSON string
        // literal, then parses that string as an object. For example,
        // javascript:onCopy("{\"result\":\"1\"}") yields {"result":"1"}. The cast fails if the
        // argument is not a string.
        return new JSONObject((String) new JSONTokener(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).nextValue());
    }

    /** The title bar, loading, clipboard, device, location, page loads and screens, each called as a page calls it. */
    @Test
    public void pageEventsChangeTheScreenAndAnswerThePage() throws Exception {
        AppHost host = new AppHost();
        // The page config is loaded first so that manifest-based routing, such as openUrl starting
        // BorrowCashActivity, applies.
        WebTests.loadConfig();
        WebViewActivity page = WebTests.openPage(host, "help.html");
        CustomWebView view = page.mCustomWebView;
        WebViewEvent bridge = WebTests.bridge(view);

        bridge.setTitle("{\"title\":\"借款帮助\",\"type\":1}");
        bridge.hideTitle("{}");
        // visible "0" is sent as a string and hides the back button, as checked below.
        bridge.setLeftButtonVisible("{\"visible\":\"0\"}");
        bridge.setTitleRightIcon("{\"visible\":1,\"type\":\"text\",\"content\":\"分享\",\"callBackName\":\"onShare\"}");
        idle();
        assertEquals("借款帮助", ((TextView) page.findViewById(R.id.mTvTitle)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.mRlBaseTitle).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mIvGoBack).getVisibility());
        bridge.showTitle("{}");
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.mRlBaseTitle).getVisibility());
        TextView right = page.findViewById(R.id.mBtTitleRightIcon);
        assertEquals("分享", right.getText().toString());
        right.performClick();
        idle();
        // Tapping the right text button calls the named callback with no argument.
        assertEquals("javascript:onShare()", WebTests.lastUrl(view));

        // The error page puts the loading helper up, so hideLoading has something to hide.
        view.showErrorPage("", -4);
        page.showProgress();
        bridge.hideLoading("{}");
        bridge.hideProgress("{}");
        idle();
        assertFalse(view.isShowingLoadingHelper());
        assertFalse(page.isProgressShowing());
        // The next request's progress, shown while the last one fades, stays; a page closed as it fades goes quietly.
        page.showProgress();
        page.hideProgress();
        page.showProgress();
        idle();
        assertTrue(page.isProgressShowing());
        page.hideProgress();
        // A second page on the same intent shows and hides progress and is then destroyed at once,
        // so the fade is still pending. The idle below runs it against the destroyed activity.
        ActivityController<WebViewActivity> other = Robolectric.buildActivity(WebViewActivity.class, page.getIntent()).setup();
        other.get().showProgress();
        other.get().hideProgress();
        other.pause().stop().destroy();
        idle();

        bridge.setClipBoard("{\"text\":\"FQL2017\",\"callBackName\":\"onCopy\"}");
        idle();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FQL2017", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The answer is an encoded object passed as one quoted string argument, so its inner
        // quotes are escaped.
        assertEquals("javascript:onCopy(\"{\\\"result\\\":\\\"1\\\"}\")", WebTests.lastUrl(view));

        assertEquals("android", new JSONObject(bridge.getDeviceInfo("{}")).getString("platform"));
        // Makes no assertion; the call must simply not throw.
        bridge.outputLog("{\"level\":1,\"module\":\"help\",\"content\":\"shown\"}");

        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // A last known GPS fix lets getLBS answer without a location update.
        shadowOf((android.location.LocationManager) page.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        bridge.getLBS("{\"callBackName\":\"onLbs\"}");
        // Polls up to 5000 ms, because the location answer comes after other work has run.
        assertTrue(AppHost.idleUntil(() -> WebTests.lastUrl(view).startsWith("javascript:onLbs("), 5000));
        // getString also reads a numeric latitude as text, so "31.23" matches either form.
        assertEquals("31.23", answer(WebTests.lastUrl(view)).getJSONObject("data").getString("latitude"));

        String guide = WebTests.base() + "/files/pages/guide.html";
        // loadUrl loads the url in this web view instead of starting a screen.
        bridge.loadUrl("{\"url\":\"" + guide + "\"}");
        idle();
        assertEquals(guide, WebTests.lastUrl(view));

        bridge.openUrl("{\"url\":\"" + WebTests.base() + "/files/pages/cash.html\"}");
        bridge.openSettingActivity("{}");
        bridge.openMsgCenter("{\"newPersonalMsg\":1}");
        idle();
        // started drains the start queue, so all three starts are read from this one map.
        java.util.Map<String, Intent> started = WebTests.started(page);
        assertTrue(started.containsKey(BorrowCashActivity.class.getName()));
        assertTrue(started.containsKey(SettingActivity.class.getName()));
        assertTrue(started.get(PersonalMsgActivity.class.getName()).getBooleanExtra("is_have_new_push", false));

        // The page takes over the back key, then goes back itself: nothing before it, so the page closes.
        bridge.setReturnClickListener("{\"listenerFlag\":1,\"callBackName\":\"onBack\"}");
        // True means the page consumed the back key; the page gets onBack and stays open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:onBack()", WebTests.lastUrl(view));
        assertFalse(page.isFinishing());
        bridge.goBack("{}");
        idle();
        assertTrue(page.isFinishing());
    }

    /** Bad JSON from a page changes nothing; loadUrl takes a bare url as the url. */
    @Test
    public void badJsonIsIgnored() {
        AppHost host = new AppHost();
        WebViewActivity page = WebTests.openPage(host, "help.html");
        WebViewEvent bridge = WebTests.bridge(page.mCustomWebView);
        String title = ((TextView) page.findViewById(R.id.mTvTitle)).getText().toString();
        bridge.setTitle("{title:");
        bridge.setClipBoard("not json");
        // None of these three may change the title or load a callback; the last url still being
        // the page itself shows nothing was loaded.
        bridge.setReturnClickListener("{\"callBackName\":\"onBack\"}");
        idle();
        assertEquals(title, ((TextView) page.findViewById(R.id.mTvTitle)).getText().toString());
        assertEquals(WebTests.base() + "/files/pages/help.html", WebTests.lastUrl(page.mCustomWebView));
        String guide = WebTests.base() + "/files/pages/guide.html";
        // A plain url, not wrapped in JSON.
        bridge.loadUrl(guide);
        idle();
        assertEquals(guide, WebTests.lastUrl(page.mCustomWebView));
    }

    /**
     * Logout goes to the server; WeChat pay (the billing stand-in answers unpaid), asked without app id and
     * package, which take their defaults, answers the page; close ends the page.
     */
    @Test
    public void logoutAndPayGoThroughTheServerAndWeChat() throws Exception {
        AppHost host = new AppHost();
        // Logs in first, so onLogOut has a session to end.
        WebTests.login();
        WebViewActivity page = WebTests.openPage(host, "help.html");
        CustomWebView view = page.mCustomWebView;
        WebViewEvent bridge = WebTests.bridge(view);

        bridge.onLogOut("{}");
        assertTrue(AppHost.idleUntil(() -> !UserSession.getInstance().isLoggedIn(), 10000));

        bridge.doWxPay("{\"prepayid\":\"p1\",\"partnerid\":\"10\","
                + "\"noncestr\":\"n\",\"sign\":\"s\",\"timestamp\":\"1\",\"callBackName\":\"onPay\"}");
        assertTrue(AppHost.idleUntil(() -> {
            // Each poll also calls host.followStarts, so screens started by the pay call run while
            // the test waits for the answer.
            host.followStarts();
            return WebTests.lastUrl(view).startsWith("javascript:onPay(");
        }, 5000));
        // The expected retcode is "2"; the full callback url is the failure message.
        assertEquals(WebTests.lastUrl(view), "2", answer(WebTests.lastUrl(view)).getString("retcode"));

        bridge.onCloseClicked("{}");
        idle();
        assertTrue(page.isFinishing());
    }
}
