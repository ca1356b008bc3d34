/*
 * Runs the whole app from launch to home and checks what home builds from the page config: tabs,
 * the discover tab's red dot, the splash ad with its countdown ring, the error page with retry,
 * and a cached config shown before the fresh one. launchHome() starts the app through AppHost and
 * steps past the video guide to HomeActivity. AppHost.idleUntil polls a condition while the app
 * runs. Tests that point UrlConfig.controllerUrl elsewhere rely on the @Before method to set it
 * back, and BaseApp.bottomTabs is set to null where home must ask for its tabs again.
 */
package com.ixlelor.bluecollarloan.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.network.cache.NetCache;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.splash.VideoGuideActivity;
import com.ixlelor.bluecollarloan.view.CustomImageView;
import com.ixlelor.bluecollarloan.view.RoundProgressBar;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home after the start: tabs, red dot, splash ad, error page with retry, cache then refresh. */
@RunWith(AppTestRunner.class)
public class HomeFlowTest {

    /**
     * One host per test instance; launchHome() reads host.current from it.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startupConfigDone() throws Exception {
        // The Application asks for the page config at its start; the tests begin once it is in.
        AppHost.settleNetwork();
        // The controller URL is a static that some tests change, so each test starts with it
        // pointing at the server again.
        UrlConfig.controllerUrl = StandInServer.shared().controllerUrl();
    }

    private HomeActivity launchHome() {
        host.launch();
        // A first start shows the video guide, whose skip button goes home.
        assertTrue(AppHost.idleUntil(() -> {
            // Clicks skip on every poll where the guide is current and shows the button, and ends
            // once home is current.
            View skip = host.followStarts().findViewById(R.id.mTvSkip);
            if (host.current instanceof VideoGuideActivity && skip.isShown()) {
                skip.performClick();
            }
            return host.current instanceof HomeActivity;
        }, 15000));
        return (HomeActivity) host.current;
    }

    private static LinearLayout tabs(Activity home) {
        return home.findViewById(R.id.mHomeTabsContainer);
    }

    @Test
    public void tapOnTabShowsItsPage() {
        HomeActivity home = launchHome();
        assertTrue(AppHost.idleUntil(() -> tabs(home).getChildCount() == 5, 10000));
        assertTrue(tabs(home).getChildAt(0).isSelected());
        tabs(home).getChildAt(1).performClick();
        // A condition that is never true just lets 300 ms of app time pass.
        AppHost.idleUntil(() -> false, 300);
        assertTrue(tabs(home).getChildAt(1).isSelected());
        assertTrue(!tabs(home).getChildAt(0).isSelected());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("product_category").isAdded());

        // A tab icon with a press type is cleared by a null bitmap.
        CustomImageView icon = tabs(home).getChildAt(0).findViewById(R.id.mHomeTabImg);
        icon.setImagePressType(CustomImageView.ImagePressType.Light);
        icon.setImageBitmap(null);
        // Even with a press type set, the drawable stays a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void unreadEventsShowRedDotOnDiscoverTab() {
        HomeActivity home = launchHome();
        // Index 3 is the discover tab; its dot shows because the server reports unread events.
        assertTrue(AppHost.idleUntil(() -> tabs(home).getChildCount() == 5
                && tabs(home).getChildAt(3).findViewById(R.id.mHomeTabPoint).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void splashAdIsShownOnNextStartAndOpensItsLink() {
        launchHome(); // the first start shows the guide, the next ones ask for the ad
        launchHome();
        Context app = RuntimeEnvironment.getApplication();
        // Waits until preferences under "ad_sp_key" mark the ad as downloaded, so the third start
        // can show it.
        assertTrue("ad downloaded", AppHost.idleUntil(() -> app.getSharedPreferences("ad_sp_key", 0)
                .getBoolean("is_ad_download", false), 10000));

        // Frames come as the clock moves on, as on a device: the running ring does not push the clock to the ad's end.
        ShadowChoreographer.setPaused(true);
        HomeActivity home = launchHome();
        View layer = home.findViewById(R.id.mHomeLayerView);
        // On this start the ad layer covers home.
        assertEquals(View.VISIBLE, layer.getVisibility());
        RoundProgressBar ring = layer.findViewById(R.id.mPbAd);
        assertEquals(View.VISIBLE, ring.getVisibility());
        int full = ring.getProgress();
        // Progress must drop below its starting value within 3 s while the layer stays up, so the
        // tap below lands on the ad.
        assertTrue("the countdown ring runs down", AppHost.idleUntil(() -> ring.getProgress() < full, 3000));
        assertEquals(View.VISIBLE, layer.getVisibility());
        layer.findViewById(R.id.mIvBg).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The ad's link is looked for in the intent's URI form.
        assertTrue(next.toUri(0), next.toUri(0).contains("ad.html"));

        // A ring of max 0 draws; new colours, text size and radius show at the next draw.
        ring.setMax(0);
        ring.setCircleColor(Color.BLUE);
        ring.setCircleProgressColor(Color.RED);
        ring.setTextColor(Color.GREEN);
        ring.setTextSize(30f);
        ring.setRoundWidth(30f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The first circle drawn is the background ring, and the first arc is the progress.
        assertEquals(Color.BLUE, drawn.getDrawnCircle(0).paint.getColor());
        assertEquals(Color.RED, drawn.getDrawnArc(0).paint.getColor());
        assertEquals(62f, drawn.getDrawnArc(0).oval.width(), 0.01f); // radius 30 and half the 2 px stroke, each side
        assertEquals(Color.GREEN, drawn.getDrawnTextEvent(0).paint.getColor());
        assertEquals(30f, drawn.getDrawnTextEvent(0).paint.getTextSize(), 0.01f);
    }

    @Test
    public void failingConfigShowsErrorPageAndRetryLoadsTabs() throws Exception {
        // No tabs are held in memory, so home has to fetch them.
        BaseApp.bottomTabs = null;
        // Port 1 on the local host refuses connections, so the config request fails.
        UrlConfig.controllerUrl = "http://127.0.0.1:1/route/controller.json";
        HomeActivity home = launchHome();
        View loader = home.findViewById(R.id.mHomeLoader);
        TextView prompt = loader.findViewById(R.id.mTvPromptText);
        String offline = home.getString(R.string.error_network_local);
        assertTrue(AppHost.idleUntil(() -> prompt.isShown() && prompt.getText().toString().contains(offline), 15000));
        ShadowWindowManagerImpl windows = Shadow.extract(home.getWindowManager());
        String banner = home.getString(R.string.no_network_warn);
        // The no-network banner is a view added to the window manager, found by its text among all
        // window views.
        assertTrue("no-network banner", windows.getViews().stream().anyMatch(v -> AppHost.textOf(v).contains(banner)));

        // The other requests made while offline fail too, before the network comes back.
        AppHost.settleNetwork();
        AppHost.idleUntil(() -> false, 500);
        AppHost.settleNetwork();
        UrlConfig.controllerUrl = StandInServer.shared().controllerUrl();
        loader.findViewById(R.id.mBtnReload).performClick();
        // After reload, the error prompt hides and all five tabs show.
        assertTrue(AppHost.idleUntil(() -> !prompt.isShown() && tabs(home).getChildCount() == 5, 15000));
    }

    @Test
    public void cachedConfigIsShownThenRefreshed() throws Exception {
        // A cached reply with two tabs, as an earlier start would have left it.
        String request = SignedRequest.buildRequest("other", "action", "getPageConfig");
        JSONObject data = StandInServer.shared().readJson("page_config.json");
        // Keeps the first two bottom tabs from the server's config and marks the reply as a
        // success.
        JSONArray two = new JSONArray().put(data.getJSONArray("bottom_config").get(0)).put(data.getJSONArray("bottom_config").get(1));
        data.put("bottom_config", two).put("result", 0).put("res_info", "");
        NetCache.saveCache(new JSONObject().put("result", 0).put("res_info", "").put("data", data).toString(), request);
        BaseApp.bottomTabs = null;

        // The fresh reply comes through a slow link, so the cached page shows first.
        String server = StandInServer.shared().controllerUrl();
        // Port 0 takes any free port. The proxy waits 1500 ms, forwards each body to the real
        // controller and sends back its reply, or 500 with no body if forwarding fails.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                Thread.sleep(1500);
                HttpURLConnection c = (HttpURLConnection) new URL(server).openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(readAll(ex.getRequestBody()));
                byte[] body = readAll(c.getInputStream());
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
            // The exchange is closed on both paths.
            ex.close();
        });
        slow.start();
        UrlConfig.controllerUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/route/controller.json";
        try {
            HomeActivity home = launchHome();
            // Two tabs within 1 s can only come from the cached reply, since the fresh one is held
            // back 1.5 s. The result is kept and asserted after the five fresh tabs arrive.
            boolean sawCached = AppHost.idleUntil(() -> tabs(home).getChildCount() == 2, 1000);
            assertTrue(AppHost.idleUntil(() -> tabs(home).getChildCount() == 5, 15000));
            assertTrue("cached tabs shown first", sawCached);
        } finally {
            // The proxy is stopped even when an assertion fails, freeing its port.
            slow.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
