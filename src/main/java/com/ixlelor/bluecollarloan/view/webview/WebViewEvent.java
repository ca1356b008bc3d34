/*
 * Exposes one method per native action to page JavaScript. Each call builds a fresh event object
 * bound to the shared web view, hands it the page's raw JSON string, and returns the event's
 * execute result as a string to the calling script. Nothing is kept between calls except the web
 * view reference, so two calls never share event state, even when they run the same action.
 */
package com.ixlelor.bluecollarloan.view.webview;

import android.webkit.JavascriptInterface;

import com.ixlelor.bluecollarloan.view.webview.callback.*;

/**
 * The "FQL_JSBridge" object pages call: each method runs its event with the page's JSON and
 * returns the event's result.
 */
public class WebViewEvent {
    /**
     * The only state here: set once in the constructor and passed to every event created below, so
     * all events act on the same web view.
     */
    private final CustomWebView mWebView;

    public WebViewEvent(CustomWebView webView) {
        mWebView = webView;
    }

    /**
     * Only methods carrying this annotation are reachable from page script on API 17 and later, so
     * any new bridge method needs it too. Pages invoke these on a WebView background thread, not
     * the UI thread.
     */
    @JavascriptInterface
    public String chooseContacts(String json) {
        // A new event per call means overlapping contact picks each keep their own callback name.
        // The picked contact reaches the page later through loadCallback, not through this return
        // value.
        return new ChooseContactsEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String doWxPay(String json) {
        return new DoWxPayEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String getDeviceInfo(String json) {
        return new GetDeviceInfoEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String getLBS(String json) {
        return new GetLBSEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String goBack(String json) {
        return new GoBackEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String hideLoading(String json) {
        return new HideLoadingEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String hideProgress(String json) {
        return new HideProgressEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String hideTitle(String json) {
        return new HideTitleEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String loadUrl(String json) {
        return new LoadUrlEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String onCloseClicked(String json) {
        return new OnCloseClickedEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String onLogOut(String json) {
        return new OnLogOutEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String openMsgCenter(String json) {
        return new OpenMsgCenterEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String openSettingActivity(String json) {
        return new OpenSettingActivityEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String openUrl(String json) {
        return new OpenUrlEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String outputLog(String json) {
        return new OutputLogEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String setClipBoard(String json) {
        return new SetClipBoardEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String setLeftButtonVisible(String json) {
        return new SetLeftButtonVisibleEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String setReturnClickListener(String json) {
        return new SetReturnClickListenerEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String setTitle(String json) {
        return new SetTitleEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String setTitleRightIcon(String json) {
        return new SetTitleRightIconEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String showTitle(String json) {
        return new ShowTitleEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String startFaceRecognize(String json) {
        return new StartFaceRecognizeEvent(mWebView).json(json).execute();
    }

    @JavascriptInterface
    public String startIDCardRecognize(String json) {
        // Follows the same build, pass JSON and execute chain as every method above, so adding an
        // action means adding one event class and one annotated method in this shape.
        return new StartIDCardRecognizeEvent(mWebView).json(json).execute();
    }
}
