/*
 * Wraps a web view together with a loading helper and a progress bar, and routes its navigation,
 * cookies, JS bridge and activity results. init adds the web view at index 0 and then inflates the
 * overlay layout, so the overlays sit above the page. loadUrl(String) checks the network, writes
 * session cookies for our URLs or drops the bridge for other URLs, and then loads. The
 * WebViewClient repeats the bridge check on every navigation and hides the loading helper when a
 * page finishes without an error. destroy tears everything down and nulls the web view; startLoad
 * rebuilds it when it is null.
 */
package com.ixlelor.bluecollarloan.view.webview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.navigation.JumpFacade;
import com.ixlelor.bluecollarloan.network.base.ServerTime;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.NetWorkInfo;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.pay.PayResultBroadcastReceive;
import com.ixlelor.bluecollarloan.pay.PayType;
import com.ixlelor.bluecollarloan.view.webview.callback.WebClientCallback;
import com.ixlelor.bluecollarloan.view.webview.callback.WebViewCallback;
import com.ixlelor.bluecollarloan.view.webview.origin.ObservableWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CustomWebView extends RelativeLayout {
    private LoadingHelper mLhWebViewLoaderHelper;
    /**
     * destroy sets this to null. After that, canGoBack, loadUrl and startLoad check for null, and
     * the other methods use it directly.
     */
    private ObservableWebView mObWebViewContent;
    private ProgressBar mPbWebViewProgress;
    private ClientListener mClientListener;
    /**
     * Created on the first file-chooser request and reused for every later one.
     */
    private WebClientCallback mFileChooser;
    /**
     * Set by registerWxPay and unregistered on the next registration or in destroy.
     */
    private PayResultBroadcastReceive mPayReceiver;
    // Events waiting for an activity result, keyed by the request code they were started with.
    private final Map<Short, WebViewCallback> mCallbackPool = new HashMap<>();
    /**
     * Codes are handed out above this start value, so the first generateCallbackRequestCode call
     * returns 0x101.
     */
    private short mCallbackRequestCode = 0x100;
    /**
     * Default chrome client: it passes titles and progress to mClientListener and handles
     * file-chooser requests. After setWebChromeClient installs another client, these handlers no
     * longer run.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mClientListener != null) {
                mClientListener.onReceivedTitle((com.tencent.smtt.sdk.WebView) view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mClientListener != null) {
                mClientListener.onProgressChanged((com.tencent.smtt.sdk.WebView) view, newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, final android.webkit.ValueCallback<Uri[]> callback, FileChooserParams params) {
            if (mFileChooser == null) {
                mFileChooser = new WebClientCallback(CustomWebView.this);
            }
            // Only images are offered, and the chosen URIs go straight to the page's callback.
            mFileChooser.openFileChooser(new com.tencent.smtt.sdk.ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    callback.onReceiveValue(value);
                }
            }, "image/*");
            // Returning true tells the WebView the request is handled and its callback will be
            // answered.
            return true;
        }
    };
    /**
     * Highest-priority navigation handler; it is also told when a page finishes.
     */
    private OverrideUrlLoading overrideUrlLoading;
    /**
     * Stays null until addJavascriptInterface runs; while it is null, no bridge removal is
     * attempted.
     */
    private String mJsObjName;
    private WebViewEvent mWebViewEvent;
    private ViewGroup mVgRootView;
    /**
     * onReceivedError sets this on net::ERR errors and loadUrl(String) clears it.
     */
    private boolean mHasError = false;
    /**
     * Holds the last override decision and is reset at the start of each shouldOverrideUrlLoading
     * call.
     */
    private boolean mIsOverride = false;
    /**
     * Read by startLoad to choose how the loading helper starts.
     */
    private LoadingType mLoadingType = LoadingType.PROGRESS_BAR;
    private String mWxCallBackName;
    /**
     * Set only when init runs. Cookie setup and the JumpFacade dispatch use it.
     */
    private Context context;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor init is skipped, so every view field stays null there.
        if (!isInEditMode()) {
            this.context = context;
            init();
        }
    }

    /**
     * Returns the live view for direct use; after destroy this is null.
     */
    public ObservableWebView getWebView() {
        return mObWebViewContent;
    }

    public void clearHistory() {
        mObWebViewContent.clearHistory();
    }

    private void init() {
        // 初始化WebView
        addWebView();
        // 设置应用包装布局
        mVgRootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.custom_webview_layout, this);
        // 自定义LoadingHelper
        mLhWebViewLoaderHelper = (LoadingHelper) mVgRootView.findViewById(R.id.mLhCustomWebViewLoaderHelper);
        mPbWebViewProgress = (ProgressBar) mVgRootView.findViewById(R.id.mPbWebViewProgress);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void dealJavascriptLeak() {
        // Runs on each new web view, before callers get a chance to add a bridge of their own.
        mObWebViewContent.removeJavascriptInterface("searchBoxJavaBridge_");
        mObWebViewContent.removeJavascriptInterface("accessibility");
        mObWebViewContent.removeJavascriptInterface("accessibilityTraversal");
    }

    private void addWebView() {
        // Called from init, and again from startLoad after destroy. Each call builds a fresh view
        // with the same settings and clients.
        mObWebViewContent = new ObservableWebView(getContext());
        // 禁用滚动弹簧效果
        mObWebViewContent.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the web view under the children inflated afterwards in init, so the loading
        // helper and progress bar draw on top of it.
        addView(mObWebViewContent, 0, rp);
        // 获取WebView设置
        WebSettings settings = mObWebViewContent.getSettings();
        // 开启DOM存储
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // Password and form-data saving stay off for every page.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // A wide viewport with overview mode makes pages wider than the screen start zoomed out to
        // fit.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCachePath(BaseApp.getInstance().getCacheDir().getAbsolutePath());
        // Appends a suffix to the system user agent on every view built here, including ones
        // rebuilt by startLoad.
        settings.setUserAgentString(settings.getUserAgentString() + ";work_android_" + BaseApp.getVersionStr());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 移除系统默认注入的JS接口
            dealJavascriptLeak();
        }

        // JavaScript stays on for every page, including ones outside our URLs; only the bridge is
        // removed there.
        setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LAYER_TYPE_NONE draws the view without an extra off-screen layer.
        mObWebViewContent.setLayerType(View.LAYER_TYPE_NONE, null);
        // 加载进度条
        setWebChromeClient(mWebChromeClient);
        // 不支持长按
        mObWebViewContent.setLongClickable(false);
        mObWebViewContent.setBackgroundColor(0xfff3f3f3);
        // 注意如果想要控制自定义的WebView界面显示，需要重写WebViewClient
        mObWebViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // 加载到图片资源时隐藏加载页
                if ((url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0) && mLhWebViewLoaderHelper != null
                        && mLhWebViewLoaderHelper.getVisibility() != View.GONE && DeviceUtil.isNetworkAvailable()) {
                    mLhWebViewLoaderHelper.hide();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reset on each navigation so an earlier result cannot leak into this one. A
                // custom handler takes precedence; otherwise JumpFacade decides when the context
                // is a BaseActivity; otherwise the WebView loads the URL itself.
                mIsOverride = false;

                if (overrideUrlLoading != null) {
                    mIsOverride = overrideUrlLoading.shouldOverrideUrlLoading(view, url);
                } else if (mClientListener != null) {
                    mIsOverride = mClientListener.shouldOverrideUrlLoading((com.tencent.smtt.sdk.WebView) view, url);
                } else if (context instanceof BaseActivity) {
                    mIsOverride = JumpFacade.dispatchUrl((BaseActivity) context, url);
                }

                // The URL will load in this view, so the JS bridge is dropped when the target is
                // not one of our URLs.
                if (!mIsOverride) {
                    removeJsBridgeForOtherUrl(url);
                }

                // true keeps the WebView from loading the URL, and false lets it load here.
                return mIsOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both listeners hear about finished pages, unlike shouldOverrideUrlLoading, where
                // only the first one set decides.
                if (overrideUrlLoading != null) {
                    overrideUrlLoading.onPageFinished(view, url);
                }
                if (mClientListener != null) {
                    mClientListener.onPageFinished((com.tencent.smtt.sdk.WebView) view, url);
                }

                if (WebViewHelper.isOurUrl(url)) {
                    // After one of our pages finishes, its cookies are passed back to
                    // WebViewHelper.
                    String cookieStr = CookieManager.getInstance().getCookie(url);
                    // Runs after every finished page of ours, so cookies set during that load are
                    // handed back each time.
                    WebViewHelper.setCookie2Account(cookieStr);
                }

                // mHasError stays set until the next loadUrl(String), so a finished error load
                // keeps the error page visible.
                if (!mHasError) {
                    mLhWebViewLoaderHelper.hide();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only descriptions starting with "net::ERR" show the error page (code -9) and set
                // mHasError. Others get the default handling.
                if (description.startsWith("net::ERR")) {
                    mLhWebViewLoaderHelper.showErrorInfo(null, -9);
                    mHasError = true;
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        // 下载链接交给系统处理
        mObWebViewContent.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are opened through an ACTION_VIEW intent with this view's context
                // instead of being handled inside the WebView.
                Uri uri = Uri.parse(url);
                // Only the URL is used; the user agent, disposition, MIME type and length are
                // ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
    }

    public boolean isShowingLoadingHelper() {
        // INVISIBLE counts as not showing; only VISIBLE returns true.
        return mLhWebViewLoaderHelper != null && mLhWebViewLoaderHelper.getVisibility() == VISIBLE;
    }

    public void hideLoading() {
        // Does nothing after destroy, since destroy clears the helper.
        if (mLhWebViewLoaderHelper != null) {
            mLhWebViewLoaderHelper.hide();
        }
    }

    /**
     * 返回上一页面
     */
    public void goBack() {
        // Unlike canGoBack, there is no null check here, so this must not be called after destroy.
        mObWebViewContent.goBack();
    }

    /**
     * 是否可以回退到上一页面
     *
     * @return Boolean
     */
    public final boolean canGoBack() {
        // Returns false once destroy has cleared the web view.
        return mObWebViewContent == null ? false : mObWebViewContent.canGoBack();
    }

    /**
     * 用于控制点击重试的动作操作
     *
     * @param l
     */
    public void setListener(LoadingListener l) {
        // Must be called before destroy; after it the helper is null.
        mLhWebViewLoaderHelper.setListener(l);
    }

    /**
     * 设置标题
     */
    public void setTitle(int type, String title) {

        if (getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getContext();
            // 1 sets a text title and 2 an image title. Other values, or a context that is not a
            // BaseActivity, are ignored.
            if (type == 1) {
                activity.setTitle(title);
            } else if (type == 2) {
                activity.setTitleImage(title);
            }
        }
    }

    /**
     * 设置微信回调的参数名
     */
    public void setWxCallName(String name) {
        mWxCallBackName = name;
    }

    public String getWxCallName() {
        return mWxCallBackName;
    }

    /**
     * Kept between calls so a new progress value can cancel an animation that is still running.
     */
    ObjectAnimator mProgressAnimator;

    /**
     * 设置WebView加载进度条
     *
     * @param newProgress
     */

    public void setProgress(final int newProgress) {
        mPbWebViewProgress.setProgress(newProgress);
        if (mPbWebViewProgress.getVisibility() != View.VISIBLE)
            mPbWebViewProgress.setVisibility(View.VISIBLE);

        // Cancels a running animation so only one animator drives the bar at a time.
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }

        mProgressAnimator = ObjectAnimator.ofInt(mPbWebViewProgress, "progress", mPbWebViewProgress.getProgress(), newProgress);
        // The animation runs for 300 ms. At 100 the 200 ms fade starts only after it ends, so the
        // bar is gone about 500 ms after the call.
        mProgressAnimator.setDuration(300);

        // At 100 the bar fades out over 200 ms and becomes GONE. The next setProgress call makes
        // it visible again.
        if (newProgress == 100) {
            mProgressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimatorTool.alphaDismiss(mPbWebViewProgress, 200, GONE, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        mProgressAnimator.start();
    }

    /**
     * 用于web页面的重定向拦截
     *
     * @param o
     */
    public void setOverrideUrlLoading(final OverrideUrlLoading o) {
        // Takes precedence over mClientListener and JumpFacade for every later navigation, and
        // null hands the decision back to them.
        overrideUrlLoading = o;
    }

    /**
     * 供javascript访问本地android项目
     *
     * @param webViewEvent
     * @param jsName
     */
    public void addJavascriptInterface(WebViewEvent webViewEvent, String jsName) {
        // Only the current web view gets the bridge. A view rebuilt by startLoad after destroy
        // starts without it, even though mJsObjName keeps its value.
        mObWebViewContent.addJavascriptInterface(webViewEvent, jsName);
        // The name is kept so the bridge can later be removed when navigation leaves our URLs.
        mWebViewEvent = webViewEvent;
        mJsObjName = jsName;
    }

    public void setJavaScriptEnabled(boolean isEnabled) {
        // Applies to the current web view only; addWebView turns JavaScript on for every new one.
        mObWebViewContent.getSettings().setJavaScriptEnabled(isEnabled);
    }

    @SuppressLint("NewApi")
    private void removeJsBridgeForOtherUrl(String url) {
        // Needs a registered bridge, a live view and a non-empty URL. javascript: URLs and our own
        // URLs keep the bridge. API 11 is required for removal.
        if (mJsObjName != null && mObWebViewContent != null && !TextUtils.isEmpty(url)
                && !url.contains("javascript:") && !WebViewHelper.isOurUrl(url)
                && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mObWebViewContent.removeJavascriptInterface(mJsObjName);
        }
    }

    /**
     * 加载一个url连接
     *
     * @param url
     * @param header
     */
    public void loadUrl(String url, Map<String, String> header) {
        // Unlike loadUrl(String), this skips the network check, the cookie setup and the
        // error-flag reset.
        mObWebViewContent.loadUrl(url, header);
    }

    /**
     * 内部加载URL
     *
     * @param url
     */
    @SuppressLint("NewApi")
    public void loadUrl(String url) {
        // Empty URLs are ignored, as are calls after destroy. While offline, the error page (code
        // -8) is shown and nothing loads.
        if (!TextUtils.isEmpty(url) && mObWebViewContent != null) {
            // The flag is cleared before the network check, so an offline attempt also drops an
            // earlier error flag.
            mHasError = false;
            if (DeviceUtil.isNetworkAvailable()) {
                // Cookies and the bridge are settled before loading, so the first request already
                // carries the cookies.
                initCookieAndJSBridge(url);
                mObWebViewContent.loadUrl(url);
                AppLogger.logDebug("CustomWebView----->loadUrl:", url);
            } else {
                mLhWebViewLoaderHelper.showErrorInfo("", -8);
            }
        }
    }

    /**
     * 设置JS Bridge & Cookie
     *
     * @param url
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initCookieAndJSBridge(String url) {
        // javascript: URLs leave both cookies and bridge untouched.
        if (!url.contains("javascript:")) {
            // Our URLs receive session cookies. Any other URL loses the JS bridge.
            if (WebViewHelper.isOurUrl(url)) {
                // CookieSyncManager needs createInstance before use; its instance is kept here
                // only for the final sync.
                android.webkit.CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(context);
                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                // Cookies must be accepted globally before setCookie calls take effect.
                cookieManager.setAcceptCookie(true);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A failure here is only logged; the cookies below are still written.
                    try {
                        cookieManager.setAcceptThirdPartyCookies(mObWebViewContent, true);
                    } catch (Throwable e) {
                        Log.e("initCookieAndJSBridge", "can not set accept third party cookies");
                    }
                }
                // Expiry is seven days after server time: 7*24*60*60*1000 = 604,800,000 ms. This
                // still fits in an int before being added to the long.
                long expires = ServerTime.getServerTime() + 7 * 24 * 60 * 60 * 1000;
                // toGMTString formats the time in GMT, as the expires attribute expects.
                String expiresStr = new Date(expires).toGMTString();
                try {
                    // Each value is URL-encoded as UTF-8, which Java always supports, so the catch
                    // does not interrupt normal runs.
                    cookieManager.setCookie("app.example", "work_official_token_id="
                            + URLEncoder.encode(UserSession.getInstance().getToken(), "UTF-8") + "; path=/; domain=.app.example;expires=" + expiresStr);
                    cookieManager.setCookie("app.example", "session="
                            + URLEncoder.encode(UserSession.getInstance().getSessionId(), "UTF-8") + "; path=/; domain=.app.example;expires=" + expiresStr);
                    cookieManager.setCookie("app.example", "_SUTC="
                            + URLEncoder.encode(BaseApp.getInstance().getDeviceIdString(), "UTF-8") + "; path=/; domain=.app.example;expires=" + expiresStr);

                    cookieManager.setCookie("app.example", "_DC="
                            + URLEncoder.encode(BaseApp.getInstance().getChannelCode() + "", "UTF-8") + "; path=/; domain=.app.example;expires=" + expiresStr);
                    cookieManager.setCookie("app.example", "ver="
                            + URLEncoder.encode(BaseApp.getVersionStr() + "", "UTF-8") + "; path=/; domain=.app.example;expires=" + expiresStr);
                    cookieManager.setCookie("app.example", "os="
                            + URLEncoder.encode("Android", "UTF-8") + "; path=/; domain=.app.example;expires=" + expiresStr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Flushes the cookies set above through CookieSyncManager.
                cookieSyncManager.sync();
            } else if (mJsObjName != null) {
                // Same API 11 check as in removeJsBridgeForOtherUrl.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mObWebViewContent.removeJavascriptInterface(mJsObjName);
                }
            }
        }
    }

    /**
     * 显示错误页面
     */
    public void showErrorPage() {
        if (mLhWebViewLoaderHelper != null) {
            // Passes code -4 with an empty message; the overload below lets callers choose both.
            mLhWebViewLoaderHelper.showErrorInfo("", -4);
        }
    }

    public void showErrorPage(String errorMsg, int errorCode) {
        if (mLhWebViewLoaderHelper != null) {
            mLhWebViewLoaderHelper.showErrorInfo(errorMsg, errorCode);
        }
    }

    /**
     * 用于设置加载动画
     *
     * @param loadingType
     */
    public void setLoadingType(LoadingType loadingType) {
        // Read on the next startLoad call; a load that has already started is not changed.
        mLoadingType = loadingType;
    }

    /**
     * 启动网页加载
     */
    public void startLoad() {
        // Rebuilds the web view when destroy has cleared it.
        if (mObWebViewContent == null) {
            addWebView();
        }

        // The network check here uses NetWorkInfo, while loadUrl(String) uses DeviceUtil.
        if (NetWorkInfo.isNetworkAvailable(getContext())) {
            // PROGRESS_BAR, the default, uses load(); any other type uses loadWithAnim().
            if (mLoadingType == LoadingType.PROGRESS_BAR) {
                mLhWebViewLoaderHelper.load();
            } else {
                mLhWebViewLoaderHelper.loadWithAnim();
            }

        } else {
            mLhWebViewLoaderHelper.showErrorInfo("", -8);
        }
    }

    /**
     * 销毁过程
     **/
    public void destroy() {
        // Pending callbacks are dropped, so deliverActivityResult returns false for results that
        // arrive after destroy.
        mCallbackPool.clear();
        if (mPayReceiver != null) {
            mPayReceiver.unregister();
            mPayReceiver = null;
        }
        if (null != mWebViewEvent)
            mWebViewEvent = null;

        mVgRootView = null;
        if (mLhWebViewLoaderHelper != null) {
            mLhWebViewLoaderHelper.removeListener();
            mLhWebViewLoaderHelper = null;
        }

        if (mObWebViewContent != null) {
            try {
                // The client is detached before destroy so no callbacks reach this object. An NPE
                // here is only logged and teardown continues.
                mObWebViewContent.setWebViewClient(null);
            } catch (NullPointerException e) {
                Log.w("CustomWebView", "destroy----->WebViewClient could not be set null!");
            }
            mObWebViewContent.removeOnScrollChangedListener();
            mObWebViewContent.setTag(null);
            // History, child views and content are cleared before destroy. The field is then
            // nulled so the later null checks see that teardown has run.
            mObWebViewContent.clearHistory();
            mObWebViewContent.removeAllViews();
            mObWebViewContent.clearView();
            mObWebViewContent.destroy();
            mObWebViewContent = null;
            // Also removes the inflated loading helper and progress bar.
            removeAllViews();
        }
    }

    /**
     * 当前webview页面的地址
     *
     * @return
     */
    public String getOriginalUrl() {
        // Has no null check, so this must not be called after destroy.
        return mObWebViewContent.getOriginalUrl();
    }

    /**
     * 设置WebChromeClient
     *
     * @param webChromeClient
     */
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // A null argument is ignored and the previous client stays in place.
        if (webChromeClient != null) {
            mWebChromeClient = webChromeClient;
            // The stored client is also the one that stays in place when a later call passes null.
            mObWebViewContent.setWebChromeClient(mWebChromeClient);
        }
    }

    public void setClientListener(ClientListener l) {
        // Second in priority for navigation, after overrideUrlLoading. The default chrome client
        // also sends it titles and progress, and the WebViewClient sends it finished pages.
        mClientListener = l;
    }

    public synchronized short generateCallbackRequestCode() {
        // The pre-increment runs under this object's lock, so each caller gets a distinct code:
        // 0x101, then 0x102, and so on.
        return ++mCallbackRequestCode;
    }

    public Map<Short, WebViewCallback> getCallbackPool() {
        // Returns the live map. Callers store a callback under a code from
        // generateCallbackRequestCode, and deliverActivityResult removes it when the result
        // arrives.
        return mCallbackPool;
    }

    /**
     * Hands an activity result to the event that started it.
     *
     * @return true when a waiting event took the result
     */
    public boolean deliverActivityResult(int requestCode, int resultCode, Intent data) {
        // The comparison checks that the int fits in a short. For example, 0x101 passes, while
        // 70000 would cast to 4464 and is rejected instead of matching another callback. Because
        // the callback is removed, each one fires at most once.
        WebViewCallback callback = requestCode == (short) requestCode ? mCallbackPool.remove((short) requestCode) : null;
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Whether any callback took the result is ignored.
        deliverActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听微信支付结果广播（action 为 PayType.sIntentAction）
     */
    public void registerWxPay(PayResultBroadcastReceive.PayResultListener listener) {
        // Any earlier receiver is unregistered first, so only one is active at a time.
        if (mPayReceiver != null) {
            mPayReceiver.unregister();
        }
        // The action is the package name plus .WX_PAY_RESULT, so it differs between apps with
        // different package names.
        String action = getContext().getPackageName() + ".WX_PAY_RESULT";
        PayType.WEB_PAY.getPayAction(action);
        mPayReceiver = new PayResultBroadcastReceive(action, listener);
    }

    /**
     * 枚举类：加载方式
     */
    public enum LoadingType {
        PROGRESS_BAR, ANIM
    }

    public interface ClientListener {
        /**
         * Returning true keeps the WebView from loading the URL.
         */
        boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url);

        void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title);

        void onProgressChanged(com.tencent.smtt.sdk.WebView view, int progress);

        void onPageFinished(com.tencent.smtt.sdk.WebView view, String url);
    }

    /**
     * 页面跳转拦截回调
     */
    public interface OverrideUrlLoading {
        /**
         * Used in place of ClientListener and JumpFacade when set; returning true keeps the
         * WebView from loading the URL.
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }
}
