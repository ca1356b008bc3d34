/*
 * Drives the home screen under Robolectric and checks the web tabs it hosts. openHome starts
 * HomeActivity on a chosen tab and waits for the tab bar to be built. tabWebView finds a tab's
 * fragment by its tag and returns that fragment's CustomWebView. lastUrl reads the last url the
 * shadow WebView loaded, and every assertion here looks at that one value. The first test follows
 * the wallet tab through leaving and returning, a pull to refresh, and a retry after its manifest
 * row is deleted. The second sends a bridge event from the mine tab and feeds the login result
 * back.
 */
package com.ixlelor.bluecollarloan.home;

import android.content.Intent;
import android.widget.LinearLayout;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.home.HomeWebFragment;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeWebTabTest {

    /**
     * Base url of the shared StandInServer, which serves the tab pages; the expected page urls
     * below are built from it.
     */
    private static String base() throws Exception {
        return standin.StandInServer.shared().baseUrl();
    }

    private static HomeActivity openHome(AppHost host, int tab) {
        // The tests pair index 2 with the "credit_wallet" fragment and index 4 with the "mine"
        // fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("home_index", tab);
        HomeActivity home = (HomeActivity) host.start(intent);
        LinearLayout tabs = home.findViewById(R.id.mHomeTabsContainer);
        // The tab bar may still be empty when start returns, so the looper is idled for up to 10 s
        // until all five tab views exist; callers index children 0 to 4 and would get null
        // otherwise.
        assertTrue(AppHost.idleUntil(() -> tabs.getChildCount() == 5, 10000));
        return home;
    }

    private static CustomWebView tabWebView(HomeActivity home, String key) {
        // Tags are the same keys used for the manifest rows; the cast fails if the tag names a
        // fragment that is not a HomeWebFragment.
        HomeWebFragment tab = (HomeWebFragment) home.getSupportFragmentManager().findFragmentByTag(key);
        return tab.getView().findViewById(R.id.mCwv);
    }

    private static String lastUrl(CustomWebView view) {
        // Script run through loadUrl as a javascript: url counts as a load too, so this value
        // shows bridge callbacks as well as page loads.
        return shadowOf(view.getWebView()).getLastLoadedUrl();
    }

    /** A web tab loads its page, tells it of stop and resume, reloads on pull, and fetches the config when its url is gone. */
    @Test
    public void webTabLoadsItsPageAndFollowsTheTabLife() throws Exception {
        AppHost host = new AppHost();
        HomeActivity home = openHome(host, 2);
        LinearLayout tabs = home.findViewById(R.id.mHomeTabsContainer);
        CustomWebView wallet = tabWebView(home, "credit_wallet");
        String page = base() + "/files/pages/wallet.html";
        assertEquals(page, lastUrl(wallet));

        // Leaving for tab 4 makes the wallet page receive a stop callback carrying its tab id 2.
        tabs.getChildAt(4).performClick();
        AppHost.runFor(100);
        assertTrue(lastUrl(wallet), lastUrl(wallet).contains("FQL_JSBridge_Cb_TabPage_OnStop({\"id\":2,"));
        tabs.getChildAt(2).performClick();
        AppHost.runFor(100);
        assertTrue(lastUrl(wallet), lastUrl(wallet).contains("FQL_JSBridge_Cb_TabPage_OnResume({\"id\":2,"));

        // The pull itself is the layout's animation (it re-posts itself forever on a paused looper): its handler is called as the layout does.
        PtrFrameLayout pull = home.findViewById(R.id.mPtrLayout);
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((in.srain.cube.views.ptr.PtrHandler) handler.get(pull)).onRefreshBegin(pull);
        // The refresh reloads the same page url, so lastUrl moves from the resume script back to
        // the page.
        assertEquals(page, lastUrl(wallet));

        // The tab's url is gone: its retry fetches the page config again and loads the page.
        wallet.loadUrl("about:blank");
        // The about:blank load above makes lastUrl differ from page, so the wait below can only
        // pass when the retry loads the page again.
        UrlManifestItem.getDao().delete(UrlManifestItem.getItemByKeyStrictly("credit_wallet"));
        HomeWebFragment tab = (HomeWebFragment) home.getSupportFragmentManager().findFragmentByTag("credit_wallet");
        tab.onRetryClick();
        // The config comes back over HTTP, so the test polls for up to 10 s instead of running for
        // a fixed time.
        assertTrue(AppHost.idleUntil(() -> page.equals(lastUrl(wallet)), 10000));
    }

    /** An event of a home tab page starts login from home; the result comes back to that page. */
    @Test
    public void activityResultsReachTheTabPage() {
        AppHost host = new AppHost();
        // Logged out, so the face event has to go through login first.
        UserSession.getInstance().logout();
        HomeActivity home = openHome(host, 4);
        CustomWebView mine = tabWebView(home, "mine");
        // The object the page's script would see under this name, called directly as a page script
        // would call it.
        WebViewEvent bridge = (WebViewEvent) shadowOf(mine.getWebView()).getJavascriptInterface("FQL_JSBridge");

        // callBackName names the javascript function that later receives the result.
        bridge.startFaceRecognize("{\"callBackName\":\"onFace\"}");
        AppHost.runFor(100);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled result with no data must reach the mine tab's page as a fail reply with
        // retcode "1"; the JSON is escaped once as a string argument and once more for Java.
        shadowOf(home).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
        AppHost.runFor(100);
        assertEquals("javascript:onFace(\"{\\\"retmsg\\\":\\\"fail\\\",\\\"retcode\\\":\\\"1\\\"}\")", lastUrl(mine));
    }
}
