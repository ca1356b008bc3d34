/*
 * Drives one WebViewActivity through its whole life in a single test. WebTests opens it on
 * help.html, the chrome client's title and progress callbacks are called by hand, session cookies
 * are set before onPageFinished, and then the web client's in-place link, back key, error page and
 * native-screen link are tried in turn. Every step works on the same activity and web view, so the
 * order matters: the history must hold two entries before back is pressed, and the native link
 * comes last because it finishes the page.
 */
package com.ixlelor.bluecollarloan.webview;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.wallet.cash.BorrowCashActivity;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WebViewActivityTest {

    /** The page screen: url from the intent, the page's title, progress, its cookies, error page and retry, back, a link to a native screen. */
    @Test
    public void pageLoadsShowsTitleRetriesGoesBackAndDispatchesLinks() {
        AppHost host = new AppHost();
        WebTests.loadConfig();
        WebViewActivity page = WebTests.openPage(host, "help.html");
        CustomWebView view = page.mCustomWebView;
        WebView web = view.getWebView();
        String help = WebTests.base() + "/files/pages/help.html";
        // The bare page name given to openPage must reach the web view as this full address under
        // WebTests.base().
        assertEquals(help, WebTests.lastUrl(view));

        WebTests.shadow(view).getWebChromeClient().onReceivedTitle(web, "帮助中心");
        // 60 is short of a full load, so the progress bar is expected to still be showing at the
        // next check.
        WebTests.shadow(view).getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(AppHost.visibleText(page).contains("帮助中心"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mPbWebViewProgress).getVisibility());

        // A plain page link loads in place; back then walks the history instead of closing.
        WebViewClient client = WebTests.shadow(view).getWebViewClient();
        // A logged-in user's page cookies come back as "session=...; uid=...": the pairs after the first count
        // too. They are the server's own, so no answer in flight can change them meanwhile.
        WebTests.login();
        String uid = UserSession.getInstance().getUid();
        CookieManager.getInstance().setCookie(help, "session=" + UserSession.getInstance().getSessionId());
        CookieManager.getInstance().setCookie(help, "uid=" + uid);
        client.onPageFinished(web, help);
        // onPageFinished reads the cookies set just above, and the session's uid must be the same
        // afterwards.
        assertEquals(uid, UserSession.getInstance().getUid());
        String guide = WebTests.base() + "/files/pages/guide.html";
        // false tells the WebView to load the guide page itself rather than have the app handle
        // it.
        assertFalse(client.shouldOverrideUrlLoading(web, guide));
        web.loadUrl(guide);
        // The shadow web view adds nothing to its history for loadUrl, so both entries are pushed
        // by hand. That lets the page see somewhere to go back to.
        WebTests.shadow(view).pushEntryToHistory(help);
        WebTests.shadow(view).pushEntryToHistory(guide);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Exactly one goBack is expected, and the activity stays open.
        assertEquals(1, WebTests.shadow(view).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // A failed load shows the error page; its button loads the page again.
        client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", guide);
        View loader = page.findViewById(R.id.mLhCustomWebViewLoaderHelper);
        assertEquals(View.VISIBLE, loader.getVisibility());
        loader.findViewById(R.id.mBtnReload).performClick();
        // The reload goes to the address the page was opened with, not to the guide address whose
        // load failed.
        assertEquals(help, WebTests.lastUrl(view));

        // A link matching a native screen's regular opens that screen and closes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, WebTests.base() + "/files/pages/cash.html"));
        // started(page) is keyed by the class name of each activity the page launched.
        assertTrue(WebTests.started(page).containsKey(BorrowCashActivity.class.getName()));
        assertTrue(page.isFinishing());
    }
}
