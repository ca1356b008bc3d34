/*
 * Checks how JumpFacade.dispatchUrl and ActivityNavigator route urls from a WebViewActivity page
 * once the page config's url manifest is loaded. A true answer means the url became an activity
 * start or a close; false means the web view should load it. Every check reads and drains the
 * page's starts through WebTests.started, so it sees only the starts since the previous check. The
 * second test edits and then deletes UrlManifestItem rows to switch login between LoginActivity
 * and a web page.
 */
package com.ixlelor.bluecollarloan.webview;

import android.content.Intent;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;
import com.ixlelor.bluecollarloan.navigation.JumpFacade;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.ui.splash.ImgGuideActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;
import com.ixlelor.bluecollarloan.weex.WXPageTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NavigationTest {

    /** UrlJumpDispatcher/RouteResolver: regular match with params and query to extras, h5 items, home tabs, system schemes, weex, the pop url. */
    @Test
    public void urlDispatchRules() {
        AppHost host = new AppHost();
        WebTests.loadConfig();
        WebViewActivity page = WebTests.openPage(host, "help.html");
        String pages = WebTests.base() + "/files/pages/";

        // The path segment becomes search_keyword, and the percent-encoded query value is decoded
        // into search_title.
        assertTrue(JumpFacade.dispatchUrl(page, pages + "search/shoes.html?search_title=%E9%9E%8B"));
        Intent search = WebTests.started(page).get(SearchResultActivity.class.getName());
        assertEquals("shoes", search.getStringExtra("search_keyword"));
        assertEquals("鞋", search.getStringExtra("search_title"));

        assertTrue(JumpFacade.dispatchUrl(page, pages + "login.html?url=" + pages + "mine.html"));
        // The url query of login.html goes into login_callback_url unchanged.
        assertEquals(pages + "mine.html", WebTests.started(page).get(LoginActivity.class.getName()).getStringExtra("login_callback_url"));

        // h5 items, unknown pages and about:blank load in the web view.
        assertFalse(JumpFacade.dispatchUrl(page, pages + "guide.html"));
        assertFalse(JumpFacade.dispatchUrl(page, pages + "nowhere.html"));
        assertFalse(JumpFacade.dispatchUrl(page, "about:blank"));
        // Empty shows that none of the three false answers started anything.
        assertTrue(WebTests.started(page).isEmpty());

        assertTrue(JumpFacade.dispatchUrl(page, pages + "wallet.html"));
        // wallet.html maps to a home tab at index 2; -1 is only the default when the extra is
        // absent.
        assertEquals(2, WebTests.started(page).get(HomeActivity.class.getName()).getIntExtra("home_index", -1));

        for (String url : new String[]{"tel:4008000000", "mailto:help@app.example", "geo:31.2,121.4"}) {
            assertTrue(JumpFacade.dispatchUrl(page, url));
            // System scheme intents have no component, so started keys them by action.
            Intent system = WebTests.started(page).get(Intent.ACTION_VIEW);
            assertEquals(url, system.getDataString());
        }

        String bundle = WebTests.base() + "/files/weex/demo_plain.js";
        assertTrue(JumpFacade.dispatchUrl(page, bundle));
        assertEquals(bundle, WebTests.started(page).get(WXPageTestActivity.class.getName()).getStringExtra("bundleUrl"));
        // A bundle on a host outside the page config's white list loads in the web view as a page.
        assertFalse(JumpFacade.dispatchUrl(page, "http://cdn.other.test/files/weex/demo_plain.js"));
        assertTrue(WebTests.started(page).isEmpty());

        assertTrue(JumpFacade.dispatchUrl(page, "http://m.app.example/schema/pop/"));
        // The pop url sets result code 88 on the page and finishes it.
        assertEquals(88, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    /** A screen whose item says h5 opens its web page; login opens LoginActivity or the login page as its item says. */
    @Test
    public void screensGoToTheirWebPageAndLoginFollowsItsItem() throws Exception {
        AppHost host = new AppHost();
        WebTests.loadConfig();
        WebViewActivity page = WebTests.openPage(host, "help.html");
        String pages = WebTests.base() + "/files/pages/";

        // The start itself is redirected: ImgGuideActivity never starts, and WebViewActivity opens
        // guide.html instead.
        page.startActivity(new Intent(page, ImgGuideActivity.class));
        Map<String, Intent> started = WebTests.started(page);
        assertFalse(started.containsKey(ImgGuideActivity.class.getName()));
        assertEquals(pages + "guide.html", started.get(WebViewActivity.class.getName()).getStringExtra("url_link"));

        ActivityNavigator.openLogin(page, "http://m.app.example/schema/pop/", 87);
        // With the login item's h5 flag off, LoginActivity gets the callback url as passed.
        assertEquals("http://m.app.example/schema/pop/", WebTests.started(page).get(LoginActivity.class.getName()).getStringExtra("login_callback_url"));

        UrlManifestItem login = UrlManifestItem.getItemByKeyStrictly("login");
        login.mH5Enable = true;
        // update saves the flag, so the next openLogin reads the changed item.
        login.update();
        ActivityNavigator.openLogin(page, "http://m.app.example/schema/pop/", 87);
        // The callback is URL-encoded into the url query of login.html.
        assertEquals(pages + "login.html?url=http%3A%2F%2Fm.app.example%2Fschema%2Fpop%2F",
                WebTests.started(page).get(WebViewActivity.class.getName()).getStringExtra("url_link"));

        // With no manifest (before a page config comes), a login with no page to go back to opens the login address.
        UrlManifestItem.deleteAll();
        ActivityNavigator.openLogin(page, null, 87);
        assertEquals(UrlConfig.loginUrl, WebTests.started(page).get(WebViewActivity.class.getName()).getStringExtra("url_link"));
    }
}
