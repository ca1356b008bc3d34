/*
 * Checks two home tabs against the server. The shopping tab is a web page under a header bar, with
 * entries for search, scan and messages. The category tab shows groups with a banner and brand
 * tiles. click() and next() pace taps the way the app expects and check each activity started,
 * while get() reads pages straight from the server to compare with what the web view was given.
 * DiscoverTest.home() opens home for most tests; shoppingTabWithoutStoredTabsLoadsOnRetry starts
 * it itself on the second tab.
 */
package com.ixlelor.bluecollarloan.content;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.ui.scan.CustomCaptureActivity;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.ui.search.previous.SearchPreviousActivity;
import com.ixlelor.bluecollarloan.ui.shopping.ShoppingFragment;
import com.ixlelor.bluecollarloan.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TabsTest {

    static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when another activity was started, then gives the new screen 1000 ms.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Frames.run(1000);
        return intent;
    }

    /** A user's tap: the app ignores a start within 500 ms (wall clock) of the one before. */
    static void click(View view) throws InterruptedException {
        // Sleeps in real time, not on the test clock: 600 ms is past the 500 ms window.
        Thread.sleep(600);
        assertTrue(view.performClick());
    }

    /** Shopping tab: its page, search bar text from the server, header fading on scroll, search/scan/messages with the red dot. */
    @Test
    public void shoppingTab() throws Exception {
        // Any session left by an earlier test is ended before logging in.
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().logout();
        }
        assertTrue(MsgCenterTest.login());
        // Removing the user's read flag on the server leaves a personal message unread. The red
        // dot and the is_have_new_push extra below both depend on that.
        StandInServer.shared().usersByMobile.get("13800138000").state.remove("read_personal_msg");
        HomeActivity home = DiscoverTest.home(new AppHost());
        TextView searchText = home.findViewById(R.id.mTvSearchText);
        assertTrue(Frames.until(() -> "搜索 华为手机".equals(searchText.getText().toString()), 10000));
        View dot = home.findViewById(R.id.mVShoppingMsgPoint);
        assertTrue(Frames.until(() -> dot.getVisibility() == View.VISIBLE, 10000));
        ViewGroup header = home.findViewById(R.id.mLlShoppingAlphaHeader);
        com.ixlelor.bluecollarloan.view.webview.origin.OriginWebView origin = home.findViewById(R.id.mOriginWebView);
        // The header is checked only once the shopping page has loaded in the web view.
        assertTrue(Frames.until(() -> String.valueOf(shadowOf(origin.getWebView()).getLastLoadedUrl()).endsWith("/files/pages/shopping.html"), 10000));
        origin.getWebView().scrollTo(0, 5000);
        // Scrolled far down, the header is fully opaque in its colour. At the top, its alpha byte,
        // taken by shifting the colour right by 24 bits, is 0.
        assertEquals(0xFFDB3934, ((ColorDrawable) header.getBackground()).getColor());
        origin.getWebView().scrollTo(0, 0);
        assertEquals(0, ((ColorDrawable) header.getBackground()).getColor() >>> 24);

        // Each entry starts its own activity; the message entry passes true in is_have_new_push
        // because a message is unread.
        click(home.findViewById(R.id.mLlShoppingSearchClick));
        next(SearchPreviousActivity.class);
        click(home.findViewById(R.id.mLlShoppingScanClick));
        next(CustomCaptureActivity.class);
        click(home.findViewById(R.id.mLlShoppingMsgClick));
        assertTrue(next(PersonalMsgActivity.class).getBooleanExtra("is_have_new_push", false));
    }

    /** Shopping tab: the page the server builds lists the products with price and link; a product link gets that product's page. */
    @Test
    public void shoppingPageLinksProducts() throws Exception {
        HomeActivity home = DiscoverTest.home(new AppHost());
        android.webkit.WebView web = ((com.ixlelor.bluecollarloan.view.webview.origin.OriginWebView) home.findViewById(R.id.mOriginWebView)).getWebView();
        String url = StandInServer.shared().baseUrl() + "/files/pages/shopping.html";
        assertTrue(Frames.until(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 10000));
        // The HTML the server built is fetched again over HTTP so its text can be checked.
        String page = get(url);
        assertTrue(page, page.contains("华为 Mate 60 手机</a> <span class=\"price\">¥5999.00</span>") && page.contains("新机首发"));
        // Captures the whole href of product p01 for the next two steps.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]*/product\\.html\\?id=p01)\"").matcher(page);
        assertTrue(link.find());
        // The tap on the link: the app leaves it to the web view, which loads it in place.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        // The link is fetched exactly as found, so it must already be a full URL for new URL to
        // accept it.
        String product = get(link.group(1));
        assertTrue(product, product.contains("<h1>华为 Mate 60 手机</h1>") && product.contains("¥5999.00") && product.contains("12GB+512GB 雅川青"));
    }

    /** Shopping tab set up while no tabs are stored: its retry fetches the page config and then loads the page. */
    @Test
    public void shoppingTabWithoutStoredTabsLoadsOnRetry() {
        Frames.freshApp();
        // home_index 1 opens home on the second tab, so the shopping tab is only set up later,
        // after the stored tabs have been emptied.
        HomeActivity home = (HomeActivity) new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("home_index", 1));
        ViewGroup tabs = home.findViewById(R.id.mHomeTabsContainer);
        assertTrue(Frames.until(() -> tabs.getChildCount() == 5, 10000));
        // With an empty list stored, the shopping tab has no stored tabs to take its page from
        // when tab 0 is tapped.
        AppPreferences.getInstance().setHomeTabs(new java.util.ArrayList<>());
        tabs.getChildAt(0).performClick();
        Frames.run(100);
        ((ShoppingFragment) home.getSupportFragmentManager().findFragmentByTag("shopping")).onRetryClick();
        android.webkit.WebView web = ((com.ixlelor.bluecollarloan.view.webview.origin.OriginWebView) home.findViewById(R.id.mOriginWebView)).getWebView();
        // The fresh config also rebuilds home on the tab it was opened on, which tells the page, loaded by then, that it stopped.
        assertTrue(Frames.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("shopping.html"), 10000));
    }

    static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; the stream is closed even when reading fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Category tab: groups from the server, the selected group's banner and tiles; a tile searches its brand; search and scan entries. */
    @Test
    public void categoryTab() throws Exception {
        HomeActivity home = DiscoverTest.home(new AppHost());
        ((ViewGroup) home.findViewById(R.id.mHomeTabsContainer)).getChildAt(1).performClick();
        Frames.run(100);
        ListView groups = home.findViewById(R.id.mLvCategoryListView);
        assertTrue(Frames.until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3, 10000));
        GridView tiles = home.findViewById(R.id.mGvCategoryShow);
        ViewGroup banner = home.findViewById(R.id.mLlCategoryBanner);
        // The first group starts selected, showing one banner and three tiles.
        assertEquals(1, banner.getChildCount());
        assertEquals(3, tiles.getAdapter().getCount());
        assertEquals("搜索 华为手机", ((TextView) home.findViewById(R.id.mTvCategoryTitle)).getHint().toString());
        // Clicks group 2 through the list's item click path, using a fresh row view from the
        // adapter. The tiles change to that group's four, and the banner count stays at one.
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);
        assertEquals(4, tiles.getAdapter().getCount());
        assertEquals(1, banner.getChildCount());
        Frames.run(1000);
        // The tile view is built from the adapter, since tiles need not exist as laid-out children
        // of the grid.
        View tile = tiles.getAdapter().getView(0, null, tiles);
        assertEquals("联想", ((TextView) tile.findViewById(R.id.mTvCategoryGridViewText)).getText().toString());
        click(tile.findViewById(R.id.mLlItemCategoryRoot));
        Intent search = next(SearchResultActivity.class);
        // The tile searches by its brand keyword and shows its own name as the big title.
        assertEquals("lenovo", search.getStringExtra("search_keyword"));
        assertEquals("联想", search.getStringExtra("search_big_title"));
        click(home.findViewById(R.id.mRlProductCategorySearch));
        next(SearchPreviousActivity.class);
        click(home.findViewById(R.id.mVCategoryScan));
        next(CustomCaptureActivity.class);
    }
}
