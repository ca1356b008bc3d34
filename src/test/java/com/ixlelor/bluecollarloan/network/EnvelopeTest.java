/*
 * Sends real requests through NormalJsonScene and checks what reaches its NetCallBack. call builds
 * a scene with the network package's JsonResolver and runs it against UrlConfig.controllerUrl. It
 * then idles for up to 20 s until the Outcome has an answer. serveOdd swaps in a local JDK
 * HttpServer that answers every path with one fixed status, body and delay, and points the
 * controller url at it. restore stops that server after each test and points the static url back
 * at the shared StandInServer, so a swapped url never carries into the next test.
 */
package com.ixlelor.bluecollarloan.network;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reply envelope through the app's scenes: the session it carries and each way a reply can fail. */
@RunWith(AppTestRunner.class)
public class EnvelopeTest {

    /**
     * Set only by serveOdd; null in tests that use only the shared server.
     */
    private HttpServer odd;

    /** What a scene's callback got. */
    static class Outcome implements NetCallBack {
        /**
         * Volatile, so values written by whichever thread delivers the callback are seen by the
         * polling lambda.
         */
        volatile boolean done, ok;
        volatile int code;
        volatile String msg;

        @Override
        public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
            ok = done = true;
        }

        @Override
        public void onFailed(int id, String msg, NetSceneBase scene) {
            // code and msg are written before the volatile done flag, so a reader that sees done
            // also sees both of them.
            code = id;
            this.msg = msg;
            done = true;
        }
    }

    private Outcome call(String... args) {
        Outcome outcome = new Outcome();
        // The fully qualified class is the network package's JsonResolver, not the network.base
        // one imported for the callback signature.
        new NormalJsonScene(com.ixlelor.bluecollarloan.network.JsonResolver.class).doScene(outcome, args);
        assertTrue(AppHost.idleUntil(() -> outcome.done, 20000));
        return outcome;
    }

    /** A server that answers every request with the given status after the given delay. */
    private void serveOdd(int status, String body, long delayMs) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() when
        // the url is built.
        odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            try {
                // The delay comes before any header is sent, so the client receives nothing until
                // it ends; slowReplyTimesOut relies on this.
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For the 500 case the body is empty and the length is 0, which this API treats as
            // chunked encoding; closing the exchange ends the stream.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        odd.start();
        UrlConfig.controllerUrl = "http://127.0.0.1:" + odd.getAddress().getPort() + "/route/controller.json";
    }

    @After
    public void restore() throws Exception {
        if (odd != null) {
            odd.stop(0);
        }
        // JUnit runs this even when a test fails partway, so the static url is always put back.
        UrlConfig.controllerUrl = StandInServer.shared().controllerUrl();
    }

    @Test
    public void successStoresTheSessionTheServerIssued() {
        // An empty session makes the first call depend on the reply to provide one.
        UserSession.getInstance().setSessionId("");
        assertTrue(call("other", "action", "getMsgCenterRedDot").ok);
        String session = UserSession.getInstance().getSessionId();
        assertTrue(session.length() > 0);
        // The session goes back with the next request and is kept by the server.
        assertTrue(call("other", "action", "getMsgCenterRedDot").ok);
        assertEquals(session, UserSession.getInstance().getSessionId());
    }

    @Test
    public void failuresReachTheCallbackWithTheirCodeAndMessage() throws Exception {
        // The shared server answers an unknown action with 404, and the callback receives 404 as
        // the code, with "[404]" at the end of the message.
        Outcome unknown = call("other", "action", "noSuchAction");
        assertEquals(404, unknown.code);
        assertEquals("未知的接口：other/noSuchAction[404]", unknown.msg);

        // A well-formed envelope with result 0 but no "system" member; the scene reports -1 with a
        // message that names the missing key.
        serveOdd(200, "{\"result\":0,\"res_info\":\"\",\"data\":{\"result\":0,\"res_info\":\"\"}}", 0);
        Outcome noSystem = call("other", "action", "getPageConfig");
        assertEquals(-1, noSystem.code);
        assertTrue(noSystem.msg, noSystem.msg.contains("system"));
        // Stopped here because the next serveOdd overwrites odd, and restore would only stop the
        // last server.
        odd.stop(0);

        serveOdd(500, "", 0);
        Outcome serverError = call("other", "action", "getPageConfig");
        // HTTP 500 becomes code -9, with the server-error string and the status in brackets.
        assertEquals(-9, serverError.code);
        assertEquals(BaseApp.getInstance().getString(R.string.error_network_server) + "[500]", serverError.msg);
    }

    @Test
    public void slowReplyTimesOut() throws Exception {
        serveOdd(200, "{}", 3000);
        Outcome outcome = new Outcome();
        NormalJsonScene scene = new NormalJsonScene(com.ixlelor.bluecollarloan.network.JsonResolver.class);
        // A 500 ms timeout against the server's 3000 ms delay, so the reply can never arrive in
        // time.
        scene.setTimeOut(500, false);
        scene.doScene(outcome, "other", "action", "getPageConfig");
        assertTrue(AppHost.idleUntil(() -> outcome.done, 20000));
        assertEquals(-7, outcome.code);
        assertEquals(BaseApp.getInstance().getString(R.string.error_time_out), outcome.msg);
    }
}
