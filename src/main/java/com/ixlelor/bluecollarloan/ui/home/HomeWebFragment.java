/*
 * Shows one home tab's page in a web view with pull-to-refresh. The tab index from the fragment
 * arguments picks a manifest key from the saved tab list, and that key's URL is loaded. The tab's
 * id, URL and title are kept as JSON and passed to page-side callbacks on later resumes and on
 * stop. A missing tab list or URL triggers one config request; its success re-reads the tabs and
 * retries with configLoaded set, so a second miss shows the error page instead of requesting
 * again. The first resume asks the web view to start loading; later resumes only notify the page.
 */
package com.ixlelor.bluecollarloan.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseWebFragment;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.float_warn.NoNetWorkFloatWarningDialog;
import com.ixlelor.bluecollarloan.view.ptrheader.ClassicHeader;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

/**
 * 首页webview
 */
public class HomeWebFragment extends BaseWebFragment implements NetCallBack, LoadingListener {

    /**
     * Manifest keys of the home tabs, indexed by homeIndex; null makes onRetryClick request the
     * config before anything loads.
     */
    private String[] urls;
    /**
     * Read from the "home_index" argument, default 0; a value outside urls makes onRetryClick load
     * nothing and show no error.
     */
    private int homeIndex;
    private boolean firstResume = true;
    /**
     * Built by onRetryClick; until then it is null, and string concatenation puts the literal null
     * into the page callbacks.
     */
    private String tabStateJson;
    private String currentUrl;
    private String currentTitle;
    private HomeActivity homeActivity;
    private PtrFrameLayout refreshLayout;
    private View rootView;
    private View statusBarBg;
    /**
     * True only while onSuccess re-runs onRetryClick, so requestConfig shows the error page
     * instead of looping on further requests.
     */
    private boolean configLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated, so the web view and
        // its page survive tab switches.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_web_fragment_content, container, false);
            refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.mPtrLayout);
            webView = (CustomWebView) rootView.findViewById(R.id.mCwv);
            initWebView();
        }
        // A reused view may still sit in its old container, and adding it to the new one while
        // attached would throw, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initWebView() {
        if (rootView == null || homeActivity == null || homeActivity.isFinishing()) {
            return;
        }
        statusBarBg = rootView.findViewById(R.id.mWebStatusBarBg);
        homeActivity.setViewStatusBarHeight(statusBarBg);
        // The status bar strip color depends on the fragment tag; tags other than "money" and
        // "mine" keep the layout's color.
        if ("money".equals(getTag())) {
            //		贷款界面
            statusBarBg.setBackgroundColor(0xFFFF5145);
        } else if ("mine".equals(getTag())) {
            //		个人中心
            statusBarBg.setBackgroundColor(0xFFF6F6F6);
        }
        //当前tab索引
        homeIndex = getArguments().getInt("home_index", 0);

        // Exposes a WebViewEvent to page scripts under the global name FQL_JSBridge.
        webView.addJavascriptInterface(new WebViewEvent(webView), "FQL_JSBridge");
        webView.setListener(this);

        urls = AppPreferences.getInstance().getHomeTabs();
        // With no tabs, the loading type and pull-to-refresh are never set up.
        if (urls == null || urls.length == 0) {
            return;
        }

        webView.setLoadingType(CustomWebView.LoadingType.ANIM);
        initPullToRefresh();
    }

    private void initPullToRefresh() {
        in.srain.cube.views.ptr.util.PtrLocalDisplay.init(refreshLayout.getContext());
        ClassicHeader header = new ClassicHeader(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                try {
                    // Pull-down is allowed only when no loading helper is showing and the page is
                    // scrolled to the top; any exception during the check counts as a refusal.
                    return !webView.isShowingLoadingHelper() && webView != null && webView.getWebView() != null && webView.getWebView().getWebScrollY() <= 0;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRetryClick();

                // The refresh header closes after a fixed 1000 ms, whether or not the reload has
                // finished.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHostActive())
            return;
        // The "money" tab turns dark mode off and sets a transparent page color. Every other tab
        // turns it on with opaque black.
        if ("money".equals(this.getTag())) {

            StatusBarUtils.setDarkIcon(mActivity, false);
            // pageConfig may be null on the host, in which case only the icon mode changes.
            if (homeActivity.pageConfig != null) {
                homeActivity.pageConfig.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            StatusBarUtils.setDarkIcon(mActivity, true);
            if (homeActivity.pageConfig != null) {
                homeActivity.pageConfig.setStatusBarColor(Color.BLACK);
            }
        }

        // 页面回复管理
        if (firstResume) {
            // If urls is null here, nothing starts; because firstResume is cleared below, later
            // resumes won't start it either and only call the page callback, which the window
            // check turns into a no-op when the page lacks it.
            if (urls != null) {
                reloadWebView();
            }
        } else {
            //调用onResume，页面加载完成过后
            webView.loadUrl("javascript:" +
                    "window.FQL_JSBridge_Cb_TabPage_OnResume" +
                    "&&" +
                    "FQL_JSBridge_Cb_TabPage_OnResume(" + tabStateJson + ");");
        }
        firstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same window guard as onResume, so pages without the stop callback ignore it.
        webView.loadUrl("javascript:" +
                "window.FQL_JSBridge_Cb_TabPage_OnStop" +
                "&&" +
                "FQL_JSBridge_Cb_TabPage_OnStop(" + tabStateJson + ");");
    }

    public void reloadWebView() {
        if (this.webView != null) {
            this.webView.startLoad();
        }
    }

    @Override
    public void onRetryClick() {
        // The no-network warning is hidden when the network is back, but the reload is attempted
        // either way.
        if (DeviceUtil.isNetworkAvailable()) {
            NoNetWorkFloatWarningDialog.hide();
        }
        if (this.webView == null) {
            return;
        }
        // Without a tab list the config is requested. onSuccess calls this method again
        // afterwards, once.
        if (urls == null) {
            requestConfig();
            return;
        }
        if (homeIndex < urls.length && homeIndex >= 0) {
            try {
                // A lookup failure or JSON error is caught below and only printed, leaving the
                // page as it was.
                UrlManifestItem item = UrlManifestItem.getItemByKeyStrictly(urls[homeIndex]);
                // A missing item or empty URL for this tab's key triggers a config request, which
                // re-enters this method once on success.
                if (item            != null
                        && !TextUtils.isEmpty(item.mUrl)) {
                    currentUrl = item.mUrl;
                    currentTitle = item.mTitle;
                    // For homeIndex 1 this yields {"id":1,"url":"<item url>","title":"<item
                    // title>"}, stored in tabStateJson.
                    JSONObject jsonObjectTab = new JSONObject();
                    jsonObjectTab.put("id", homeIndex);
                    jsonObjectTab.put("url", currentUrl);
                    jsonObjectTab.put("title", currentTitle);
                    tabStateJson = jsonObjectTab.toString();
                    loadUrl(currentUrl);
                } else {
                    requestConfig();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(int errorCode, String errorInfo, NetSceneBase scene) {
        // Any failed request, including the config request, replaces the page with the error view
        // carrying the server's code and message.
        webView.showErrorPage(errorInfo, errorCode);
    }

    @Override
    public void onSuccess(JsonResolver result, NetSceneBase scene) {
        // Only config results are handled; other scenes reported here are ignored.
        if (scene instanceof HomeConfigScene) {
            Activity act = getActivity();
            if (act != null && !act.isFinishing()) {
                ((HomeActivity) act).loadSidebar(false);
            }

            // The fresh config's tabs are read again; still no url for this tab shows the error page.
            urls = AppPreferences.getInstance().getHomeTabs();
            // configLoaded is raised just around the retry, so a tab that still lacks a URL hits
            // the error branch of requestConfig.
            configLoaded = true;
            onRetryClick();
            configLoaded = false;
        }
    }

    private void requestConfig() {
        if (configLoaded) {
            // Error code -4 marks "config loaded but no URL for this tab".
            webView.showErrorPage(getString(R.string.error_network_server), -4);
        } else {
            new HomeConfigScene().requestConfig(this);
        }
    }
}
