/*
 * Follows the weex side of page routing. A web page's link to the loan intro is turned by
 * JumpFacade into a WXPageActivity intent, and tests start that intent themselves. The bundle test
 * starts it twice over one DownloadInfo record, so the first start must have rendered before the
 * stored file is changed. The failure test holds the network pool's threads with a latch. The
 * net-module test collects answers through a hand-made JSCallback. AppHost.idleUntil waits for a
 * condition up to the given timeout, which keeps the asynchronous downloads and server calls in
 * step with the asserts.
 */
package com.ixlelor.bluecollarloan.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.db.DownloadInfo;
import com.ixlelor.bluecollarloan.navigation.JumpFacade;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.weex.WXPageActivity;
import com.ixlelor.bluecollarloan.weex.WXPageTestActivity;
import com.ixlelor.bluecollarloan.weex.net.WXNetModule;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WeexPageTest {

    /**
     * WXPageActivity puts a fragment in R.id.container, and that fragment's own view holds a
     * second view with the same id. Weex renders into that inner view, so a child count above zero
     * means the bundle was rendered.
     */
    private static ViewGroup weexContainer(WXPageActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.container);
    }

    /** The route that a web page's link to the loan intro, a weex page of the url manifest, starts. */
    private static Intent weexRoute(AppHost host) {
        WebTests.loadConfig();
        com.ixlelor.bluecollarloan.view.webview.WebViewActivity page = WebTests.openPage(host, "help.html");
        // dispatchUrl must claim the link (true) and record a WXPageActivity start. The intent is
        // only taken from that record, so each test can start it when it chooses.
        assertTrue(JumpFacade.dispatchUrl(page, WebTests.base() + "/files/pages/loan_intro.html"));
        Intent route = WebTests.started(page).get(WXPageActivity.class.getName());
        return route;
    }

    /** A weex route downloads its bundle, checks its MD5, decodes and renders it; a changed bundle is refused and removed. */
    @Test
    public void weexPageDownloadsChecksDecodesAndRenders() throws Exception {
        AppHost host = new AppHost();
        Intent route = weexRoute(host);

        // A file of the bundle's name left with no record (the records are dropped on a database upgrade) is replaced.
        File left = new File(AppPreferences.DOWNLOAD_DIR, "demo.weex");
        left.getParentFile().mkdirs();
        // The leftover file holds "old", which is not a bundle, so the page can only render if it
        // fetches the file again.
        java.nio.file.Files.write(left.toPath(), "old".getBytes());
        WXPageActivity weex = (WXPageActivity) host.start(route);
        // The first start must finish rendering before the record is read and the file changed
        // below.
        assertTrue(AppHost.idleUntil(() -> weexContainer(weex).getChildCount() > 0, 10000));

        // The saved file's path comes from the download record kept for the bundle url.
        File bundle = new File(DownloadInfo.getItem(WebTests.base() + "/files/weex/demo.weex").getFileAbsolutePath());
        try (RandomAccessFile f = new RandomAccessFile(bundle, "rw")) {
            // read() moves the file pointer past the first byte, so the chosen letter is written
            // at offset 1.
            f.write('A' == f.read() ? 'B' : 'A');
        }
        WXPageActivity again = (WXPageActivity) host.start(route);
        View loader = again.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.mLlWXPage);
        // The refused bundle is deleted from disk. After that, the loader view stays visible and
        // nothing is rendered.
        assertTrue(AppHost.idleUntil(() -> !bundle.exists(), 10000));
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(0, weexContainer(again).getChildCount());

        // A record made for the url before the stored one was saved (two downloads of it) updates that row.
        DownloadInfo stored = DownloadInfo.getItem(WebTests.base() + "/files/weex/demo.weex");
        // Same url, file name and path as the stored record, with the progress set to 50. save()
        // must succeed, and the next lookup must see 50.
        assertTrue(new DownloadInfo(stored.downloadUrl, stored.fileName, stored.fileSavePath, 50, stored.fileLength, true, true).save());
        assertEquals(50, DownloadInfo.getItem(stored.downloadUrl).progress);
    }

    /** A bundle download that fails after its page was closed changes nothing. */
    @Test
    public void downloadFailingAfterThePageClosed() throws Exception {
        AppHost host = new AppHost();
        Intent route = weexRoute(host);
        // The weex route carries its bundle description as a JSON string in this extra.
        JSONObject bean = new JSONObject(route.getStringExtra("WEEX_JS_BEAN_STR_VERSION"));
        // An address without its scheme, which the download cannot open.
        route.putExtra("WEEX_JS_BEAN_STR_VERSION", bean.put("url", "files/weex/demo.weex").toString());
        // Both pool threads are busy until the page is closed, so the download fails after that; the failure
        // is told on a pool thread, where an exception ends the app on a device.
        CountDownLatch busy = new CountDownLatch(1);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        for (int i = 0; i < 2; i++) {
            NetThreadPool.execute(() -> {
                // Set on the pool thread itself, so an exception on that thread is recorded in
                // crash instead of escaping.
                Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
                try {
                    // Blocks until the latch is released once the activity is destroyed.
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        // The activity goes through its whole lifecycle, through to destroy, while both pool
        // threads are still blocked.
        Robolectric.buildActivity(WXPageActivity.class, route).setup().pause().stop().destroy();
        busy.countDown();
        AppHost.settleNetwork();
        // Waiting a second with no crash recorded passes; any exception from the late failure
        // would set crash and fail the test.
        assertFalse(AppHost.idleUntil(() -> crash.get() != null, 1000));
    }

    /** A "weex" url opens the test page activity, which renders the remote bundle. */
    @Test
    public void weexUrlRendersInTheTestPage() {
        AppHost host = new AppHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPageTestActivity.class)
                .putExtra("bundleUrl", WebTests.base() + "/files/weex/demo_plain.js");
        WXPageTestActivity page = (WXPageTestActivity) host.start(intent);
        ViewGroup container = page.findViewById(R.id.container);
        assertTrue(AppHost.idleUntil(() -> container.getChildCount() > 0, 10000));
    }

    /** WXNetModule: a page's server call goes through the app's network layer and its answer back to the page. */
    @Test
    public void netModuleCallsTheServer() throws Exception {
        // Slot 0 keeps the first invokeAndKeepAlive answer; any later answer, and any invoke
        // answer, goes to slot 1.
        final Object[] answer = new Object[2];
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer[1] = data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer[answer[0] == null ? 0 : 1] = data;
            }
        };
        new WXNetModule().doScene(callback, "other,action,getPageConfig", null);
        assertTrue(AppHost.idleUntil(() -> answer[0] != null, 10000));
        Map<?, ?> ok = (Map<?, ?>) answer[0];
        // "0" is the success code, and resultInfo holds the server's JSON as a string, here with
        // bottom_config.
        assertEquals("0", ok.get("resultCode"));
        assertTrue(new org.json.JSONObject((String) ok.get("resultInfo")).has("bottom_config"));

        // Cleared so that the wait below sees only the answer to the second call.
        answer[0] = null;
        new WXNetModule().doScene(callback, "other,action,noSuchAction", null);
        assertTrue(AppHost.idleUntil(() -> answer[0] != null, 10000));
        // An action the server does not know must come back with a result code other than "0".
        assertFalse("0".equals(((Map<?, ?>) answer[0]).get("resultCode")));
    }
}
