/*
 * Wires an OriginWebView into the shared bridge. The activity argument is accepted but not kept,
 * so events see only the web view.
 */
package com.ixlelor.bluecollarloan.view.webview.origin;

import android.app.Activity;

import com.ixlelor.bluecollarloan.view.webview.WebViewEvent;

/**
 * The "FQL_JSBridge" object of OriginWebView: the same bridge as WebViewEvent.
 */
public class OriginWebViewEvent extends WebViewEvent {
    public OriginWebViewEvent(Activity activity, OriginWebView webView) {
        super(webView);
    }
}
