/*
 * Hosts one web page in a CustomWebView that fills the screen, and routes links, back presses and
 * activity results through it. onCreate sets up the window, builds the view, lets initView wire
 * the listeners and expose webViewEvent to page script as "FQL_JSBridge", then starts loading.
 * Links that JumpFacade dispatches close this screen; any other link loads in place and is
 * remembered in mCurrentUrlStr. The page can take over the return action through
 * setWebReturnClickListener. When it does, both the title-bar return and the hardware back key
 * call a named JavaScript function instead of leaving.
 */
package com.ixlelor.bluecollarloan.view.webview;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.navigation.JumpFacade;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.webview.callback.WebViewCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * 通用WebView容器
 */
public class WebViewActivity extends BaseActivity implements LoadingListener {

    /**
     * Read from the "url_link" extra. It is reloaded by onRetryClick and after a successful login.
     */
    protected String mCreateUrl;

    public WebViewEvent webViewEvent;
    public CustomWebView mCustomWebView;
    //当前的html
    private String mCurrentUrlStr;
    /**
     * True while the page has asked to handle return itself. It is cleared by any loadUrl call
     * whose URL is not a javascript: URL.
     */
    private boolean isWebListenReturnClick = false;
    //webview title
    private String mWebViewTitle;

    private String mWebReturnClickCallBackName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The view must exist before initView, which uses it, and before startLoad.
        mCustomWebView = new CustomWebView(this);
        setContentView(mCustomWebView);
        initView();
        startLoad();
    }

    protected void initView() {
        // This placeholder stays until the page reports its own title through onReceivedTitle.
        setTitle("...");

        mCreateUrl = getStringByKey("url_link");

        mCustomWebView.setClientListener(new CustomWebView.ClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If JumpFacade handles the URL, the screen closes and true tells the web view not
                // to load it. Otherwise the URL is tracked and the web view loads it.
                if (JumpFacade.dispatchUrl(WebViewActivity.this, url)) {
                    carefulFinish();
                    return true;
                } else {
                    mCurrentUrlStr = url;
                    return false;
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                WebViewActivity.this.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // onDestroy nulls this field, so late progress callbacks are skipped.
                if (mCustomWebView != null) {
                    mCustomWebView.setProgress(progress);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {

            }
        });
        webViewEvent = new WebViewEvent(mCustomWebView);
        // Page script reaches webViewEvent under this name.
        mCustomWebView.addJavascriptInterface(webViewEvent, "FQL_JSBridge");
        mCustomWebView.setListener(this);
        mCustomWebView.setLoadingType(CustomWebView.LoadingType.PROGRESS_BAR);

        setOnReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when the page has not taken over return.
                if (!isWebOverrideReturnClick()) {
                    WebViewActivity.this.finish();
                }
            }
        });
    }

    private void startLoad() {
        mCustomWebView.startLoad();
    }

    @Override
    public void setTitle(String titleStr) {
        // A null title becomes empty, so neither the base title nor mWebViewTitle ever holds null.
        if (titleStr == null) {
            titleStr = "";
        }
        super.setTitle(titleStr);
        this.mWebViewTitle = titleStr;
    }

    public void loadUrl(String url) {
        if (mCustomWebView != null) {
            // A javascript: URL runs script in the current page, so the page's return-listening
            // flag is kept. Any other URL clears it.
            if (!url.startsWith("javascript:")) {
                isWebListenReturnClick = false;
            }
            mCustomWebView.loadUrl(url);
            // The tracked URL is set to mCreateUrl, not to the argument.
            mCurrentUrlStr = mCreateUrl;
        }
    }

    @Override
    public void onRetryClick() {
        loadUrl(mCreateUrl);
    }

    /**
     * @param callBackName        返回的时候jsCallBack,如果传空就没有回调
     */
    public void setWebReturnClickListener(boolean isListenReturnClick, String callBackName) {
        isWebListenReturnClick = isListenReturnClick;
        mWebReturnClickCallBackName = callBackName;
    }

    private boolean isWebOverrideReturnClick() {
        // Both the flag and a name accepted by WebViewCallback.isCallbackName are required. For
        // example, the name "onBack" runs "javascript:onBack()". Returning true tells callers the
        // press is consumed.
        if (isWebListenReturnClick && WebViewCallback.isCallbackName(mWebReturnClickCallBackName)) {
            mCustomWebView.loadUrl("javascript:" + mWebReturnClickCallBackName + "()");
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The web view gets the first chance at the result. If it consumes the result, login
        // handling is skipped.
        if (mCustomWebView != null && mCustomWebView.deliverActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Returning from a successful login reloads the starting URL.
        if (isResult4LoginSuccess(requestCode, resultCode)) {
            onRetryClick();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is tried in order: the page's own handler, then closing when the login page is
        // showing, then web history. Only if none applies does the default behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWebOverrideReturnClick()) {
                return true;
            }
            // The login page is matched by prefix in either direction: the current URL starting
            // with loginUrl, or loginUrl starting with the current URL. Both must be non-empty.
            if (!TextUtils.isEmpty(mCurrentUrlStr) && !TextUtils.isEmpty
                    (UrlConfig.loginUrl) && (mCurrentUrlStr.startsWith
                            (UrlConfig.loginUrl) || UrlConfig
                                    .loginUrl.startsWith(mCurrentUrlStr))) {
                finish();
                return true;
            }
            if (mCustomWebView != null && mCustomWebView.canGoBack()) {
                mCustomWebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void finalFinish() {
        super.finalFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed and nulled, so the null checks in loadUrl, onActivityResult and
        // onKeyDown skip it afterwards.
        if (null != mCustomWebView) {
            mCustomWebView.destroy();
            mCustomWebView = null;
        }
        webViewEvent = null;
    }
}
