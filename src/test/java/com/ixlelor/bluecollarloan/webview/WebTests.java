/*
 * Shared static steps for the webview tests. They load the page config and log the seeded user in
 * through the app's own network scenes, open pages under the server's /files/pages/ path, and
 * reach a page's bridge and last loaded url through ShadowWebView. Both network steps wait up to
 * 10000 ms with AppHost.idleUntil and fail the test on timeout.
 */
package com.ixlelor.bluecollarloan.webview;

import android.content.Intent;

import com.ixlelor.bluecollarloan.AppHost;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.ui.home.HomeConfigScene;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web tests' own steps: the page config, a page in WebViewActivity, its bridge and its last loaded url. */
final class WebTests {

    static String base() {
        try {
            // The IOException is rethrown unchecked, so callers need not declare it.
            return standin.StandInServer.shared().baseUrl();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The url manifest from the server's page config, as the app loads it. */
    static void loadConfig() {
        // A one-element array lets the anonymous callback set a flag that the wait lambda reads.
        final boolean[] done = {false};
        new HomeConfigScene().requestConfig(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg, NetSceneBase scene) {
            }
        });
        assertTrue(AppHost.idleUntil(() -> done[0], 10000));
    }

    /** Logs the seeded user in through the app's login scene. */
    static void login() {
        final boolean[] done = {false};
        new com.ixlelor.bluecollarloan.ui.login.LoginScene().login(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                // The session is marked logged in before the flag lets the wait return.
                com.ixlelor.bluecollarloan.user.UserSession.getInstance().onLoginSuccess();
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg, NetSceneBase scene) {
            }
        }, "13800138000", com.ixlelor.bluecollarloan.tools.MD5.getMessageDigest("abc12345"), "");
        assertTrue(AppHost.idleUntil(() -> done[0], 10000));
    }

    static WebViewActivity openPage(AppHost host, String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url_link", base() + "/files/pages/" + page);
        return (WebViewActivity) host.start(intent);
    }

    /** The intents the activity has started since the last call, by class name. */
    static java.util.Map<String, Intent> started(android.app.Activity activity) {
        java.util.Map<String, Intent> map = new java.util.HashMap<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as system views, are keyed by action. A later
            // start with the same key replaces the earlier one.
            map.put(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName(), i);
        }
        return map;
    }

    static ShadowWebView shadow(CustomWebView view) {
        return shadowOf(view.getWebView());
    }

    static WebViewEvent bridge(CustomWebView view) {
        // The cast assumes the object registered under FQL_JSBridge is a WebViewEvent; anything
        // else throws.
        return (WebViewEvent) shadow(view).getJavascriptInterface("FQL_JSBridge");
    }

    static String lastUrl(CustomWebView view) {
        // The last url passed to loadUrl, which includes the javascript: callbacks the bridge
        // sends.
        return shadow(view).getLastLoadedUrl();
    }
}
