/*
 * Shows one home tab's web page in a pull-to-refresh web view, under a search, scan and message
 * header whose background fades in as the page scrolls. initWebView reads the stored tab keys and,
 * only when there are some, registers for message-center changes, sets up pull-to-refresh and
 * scroll tracking, and requests the search text and red-dot state. onRetryClick turns
 * tabKeys[tabIndex] into a URL through UrlManifestItem and falls back to a home config request,
 * whose onSuccess re-reads the keys and retries once. The first onResume loads the page; later
 * resumes and each onStop call JavaScript hooks with tabInfoJson.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.anim.ArgbEvaluator;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseWebFragment;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.home.HomeConfigScene;
import com.ixlelor.bluecollarloan.ui.msgcenter.MessageCenterNotifier;
import com.ixlelor.bluecollarloan.ui.msgcenter.PersonalMsgActivity;
import com.ixlelor.bluecollarloan.ui.search.previous.SearchPreviousActivity;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.float_warn.NoNetWorkFloatWarningDialog;
import com.ixlelor.bluecollarloan.view.ptrheader.ClassicHeader;
import com.ixlelor.bluecollarloan.view.webview.origin.ObservableWebView;
import com.ixlelor.bluecollarloan.view.webview.origin.OriginWebView;
import com.ixlelor.bluecollarloan.view.webview.origin.OriginWebViewEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

/**
 * 购物界面
 */
public class ShoppingFragment extends BaseWebFragment implements NetCallBack, MessageCenterNotifier.Listener, LoadingListener {
    /**
     * Kept across onCreateView calls, so the inflated layout and its loaded page are reused rather
     * than rebuilt.
     */
    private View rootView;
    @BindView(R.id.mOriginWebView)
    OriginWebView mOriginWebView;
    @BindView(R.id.mPtrLayout)
    PtrFrameLayout mPtrLayout;
    @BindView(R.id.mTvSearchText)
    TextView mTvSearchText;
    @BindView(R.id.mIvShoppingScanIcon)
    ImageView mIvShoppingScanIcon;
    @BindView(R.id.mIvShoppingMsgIcon)
    ImageView mIvShoppingMsgIcon;
    @BindView(R.id.mLlShoppingAlphaHeader)
    RelativeLayout mLlShoppingAlphaHeader;
    @BindView(R.id.mShoppingStateBar)
    View mShoppingStateBar;
    @BindView(R.id.mVShoppingMsgPoint)
    View mVShoppingMsgPoint;
    @BindView(R.id.mLlShoppingSearchClick)
    LinearLayout mLlShoppingSearchClick;
    @BindView(R.id.mLlShoppingScanClick)
    LinearLayout mLlShoppingScanClick;
    @BindView(R.id.mLlShoppingMsgClick)
    RelativeLayout mLlShoppingMsgClick;
    /**
     * Mutated copy of the dot's background, so recoloring it on scroll does not change other
     * drawables that share its state.
     */
    private GradientDrawable msgPointBackground;

    private HomeActivity homeActivity;
    /**
     * False until the first onResume, which loads the page; every later resume notifies the page
     * instead.
     */
    private boolean hasResumed = false;
    /**
     * Set in onRetryClick when a URL is loaded; before that it is null, and the JavaScript hooks
     * receive the literal null.
     */
    private String tabInfoJson;
    private SearchBarInfoResponse searchBarInfo;
    private String[] tabKeys;
    private int tabIndex;
    private String currentUrl;
    private String currentTitle;
    /**
     * True only while onSuccess runs its retry, so requestConfig shows the error page instead of
     * requesting config again.
     */
    private boolean configLoaded;
    //标题栏背景渐变的滚动阈值
    private float scrollThreshold;

    //标题栏完全显示时的背景色
    private int headerColor = 0xFFDB3934;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; any other activity throws ClassCastException here.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding and web view setup happen only the first time.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_shopping_fragment, container, false);
            ButterKnife.bind(this, rootView);
            initWebView();
        }
        // A view can have only one parent, so the reused root is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The host's status bar is restyled only while the host is active.
        if (this.isHostActive()) {
            StatusBarUtils.setDarkIcon(homeActivity, false);

            if (homeActivity.pageConfig != null) {
                homeActivity.pageConfig.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        if (!hasResumed) {
            // Nothing loads on first resume when initWebView found no tab keys.
            if (tabKeys != null)
                reloadWebView();
        } else {
            // The window check makes the call a no-op when the page has not defined this hook.
            mOriginWebView.loadUrl("javascript:window.FQL_JSBridge_Cb_TabPage_OnResume&&FQL_JSBridge_Cb_TabPage_OnResume(" + tabInfoJson + ");");
        }
        hasResumed = true;

    }

    @Override
    public void initWebView() {
        // Setup is skipped until the view exists and the host is active.
        if (rootView == null || !this.isHostActive()) {
            return;
        }
        //如果是沉浸式，那么动态设置Header的高度
        if (StatusBarUtils.isKitKatOrLater()) {
            int statusBarHeight = homeActivity.getStatusBarHeight();
            //获取当前容器控件，动态设置高度
            ViewGroup.LayoutParams layoutParams = mLlShoppingAlphaHeader.getLayoutParams();
            // The header covers the status bar plus 50dp, so it sits behind the transparent status
            // bar.
            layoutParams.height = statusBarHeight + ScreenUtils.dp2px(homeActivity, 50);
            mLlShoppingAlphaHeader.setLayoutParams(layoutParams);
        }
        // Integer division runs before the multiply: a width of 1080 gives 1080 / 5 = 216, times 3
        // = 648, and a width of 1081 also gives 648.
        scrollThreshold = ScreenUtils.getScreenWidth() / 5 * 3;
        // getArguments() must be set, or this throws NullPointerException.
        tabIndex = getArguments().getInt("home_index", 0);
        mOriginWebView.addJavascriptInterface(new OriginWebViewEvent(getActivity(), mOriginWebView), "FQL_JSBridge");
        mOriginWebView.setListener(this);
        mOriginWebView.setLoadingType(OriginWebView.LoadingType.ANIM);

        tabKeys = AppPreferences.getInstance().getHomeTabs();

        // With no tabs every later step is skipped, including msgPointBackground; the scroll
        // listener that reads it is not bound either.
        if (tabKeys == null || tabKeys.length == 0) {
            return;
        }

        MessageCenterNotifier.getInstance().addListener(this);

        initPullToRefresh();

        bindScrollListener();

        loadSearchAndRedDot();

        msgPointBackground = (GradientDrawable) mVShoppingMsgPoint.getBackground().mutate();

    }

    /**
     * Ties the header background and the dot color to the page's vertical scroll; a negative
     * scrollY matches neither branch and changes nothing.
     */
    private void bindScrollListener() {
        ObservableWebView webView = mOriginWebView.getWebView();
        if (webView == null) {
            return;
        }
        webView.setOnScrollChangedListener(new ObservableWebView.OnScrollChangedListener() {
            @Override
            public void onScroll(ObservableWebView view, int l, int t, int oldl, int oldt) {
                if (mLlShoppingAlphaHeader == null) {
                    return;
                }

                // The header is hidden while the page is pulled down, so scrolling shows it again.
                if (mLlShoppingAlphaHeader.getVisibility() != View.VISIBLE) {
                    mLlShoppingAlphaHeader.setVisibility(View.VISIBLE);
                }

                float scrollY = view.getScrollY();
                //如果偏移量大于等于阈值,显示背景色
                if (scrollY >= scrollThreshold) {
                    // At or past the threshold the header is fully colored and a visible dot turns
                    // white to stay visible against it.
                    mLlShoppingAlphaHeader.setBackgroundColor(headerColor);
                    if (mVShoppingMsgPoint.getVisibility() == View.VISIBLE) {
                        msgPointBackground.setColor(Color.WHITE);
                        mVShoppingMsgPoint.setBackgroundDrawable(msgPointBackground);
                    }

                } else if (scrollY >= 0) {
                    // Below the threshold the fraction runs from 0 up to just under 1. For
                    // example, 324 / 648 = 0.5 is evaluated between Color.TRANSPARENT and
                    // headerColor.
                    float fraction = scrollY / scrollThreshold;
                    // The evaluator returns an Object, which is cast to the packed ARGB int.
                    int transTopColor = (Integer) ArgbEvaluator.getInstance().evaluate(fraction, Color.TRANSPARENT, headerColor);
                    mLlShoppingAlphaHeader.setBackgroundColor(transTopColor);
                    if (mVShoppingMsgPoint.getVisibility() == View.VISIBLE) {
                        //消息红点由红色渐变为白色
                        int transMsgPointColor = (Integer) ArgbEvaluator.getInstance().evaluate(fraction, Color.RED, Color.WHITE);
                        msgPointBackground.setColor(transMsgPointColor);
                        mVShoppingMsgPoint.setBackgroundDrawable(msgPointBackground);
                    }
                }
            }
        });
    }

    /**
     * Starts two independent requests; their failure callbacks are empty, so a failure leaves the
     * search text and the dot as they were.
     */
    private void loadSearchAndRedDot() {
        //获取搜索文字
        new SearchBarInfoScene().doScene(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                searchBarInfo = (SearchBarInfoResponse) resolver;
                if (searchBarInfo != null) {
                    // The null check covers a reply that arrives after the views are unbound.
                    if (mTvSearchText != null) {
                        mTvSearchText.setText(searchBarInfo.title);
                    }
                    // The title and search word are stored in preferences for use outside this
                    // fragment.
                    AppPreferences.getInstance().setSearchParams(searchBarInfo.title, searchBarInfo.searchWord);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, NetSceneBase scene) {

            }
        });

        //获取消息中心的红点
        new MsgCenterRedDotScene().doScene(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                MsgRedDotResponse response = (MsgRedDotResponse) resolver;
                if (response != null) {
                    // The dot view is not touched here. Its visibility is set in
                    // onChanged, which this fragment registered for in initWebView.
                    MessageCenterNotifier.setFlagAndNotify(response.needRedDot);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, NetSceneBase scene) {

            }
        });

    }

    private void initPullToRefresh() {
        // The pull-to-refresh library needs screen metrics before its header is built.
        in.srain.cube.views.ptr.util.PtrLocalDisplay.init(mPtrLayout.getContext());
        final ClassicHeader header = new ClassicHeader(getContext());

        // The refresh header's top bar is sized to the status bar so its content is not covered.
        homeActivity.setViewStatusBarHeight(header.getTopStateBar());

        mPtrLayout.setHeaderView(header);
        // The header is added as both view and UI handler so it follows the pull position.
        mPtrLayout.addPtrUIHandler(header);

        mPtrLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                try{
                    // Refresh starts only when no loading helper is shown and the page is scrolled
                    // to the top; any exception blocks the refresh.
                    return !mOriginWebView.isShowingLoadingHelper() && mOriginWebView != null && mOriginWebView.getWebView() != null && mOriginWebView.getWebView().getScrollY() <= 0;
                }catch(Exception e){
                    return false;
                }
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The refresh reloads through onRetryClick, and the spinner is closed after 1000
                // ms whether or not the page has finished.
                onRetryClick();
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrLayout.refreshComplete();
                    }
                }, 1000);
            }
        });

        // A second handler hides the fading header during a pull so it does not overlap the
        // refresh header.
        mPtrLayout.addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {
            public void onUIReset(PtrFrameLayout frame) {
            }

            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator indicator) {
                if (indicator == null || mLlShoppingAlphaHeader == null) {
                    return;
                }
                // The header hides as soon as the content leaves its start position and shows
                // again once it is back there.
                if (indicator.hasLeftStartPosition()) {//隐藏头部
                    mLlShoppingAlphaHeader.setVisibility(View.INVISIBLE);
                } else if (indicator.isInStartPosition()) {
                    mLlShoppingAlphaHeader.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @OnClick({R.id.mLlShoppingScanClick, R.id.mLlShoppingSearchClick, R.id.mLlShoppingMsgClick})
    public void onClick(View view) {
        // Clicks are ignored while the host is inactive.
        if (!this.isHostActive()) {
            return;
        }
        switch (view.getId()) {
            case R.id.mLlShoppingSearchClick:
                //打开搜索界面
                Intent intent = new Intent(getContext(), SearchPreviousActivity.class);
                startActivity(intent);
                break;
            case R.id.mLlShoppingScanClick:
                //打开扫一扫
                homeActivity.startQR();
                break;
            case R.id.mLlShoppingMsgClick:
                Intent intentMsgCenter = new Intent(getContext(), PersonalMsgActivity.class);
                // The message screen is told whether the red dot was showing when it was opened.
                intentMsgCenter.putExtra("is_have_new_push", (mVShoppingMsgPoint != null && mVShoppingMsgPoint.getVisibility() == View.VISIBLE));
                startActivity(intentMsgCenter);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the page it has stopped, with the same guard against an undefined hook as
        // onResume.
        mOriginWebView.loadUrl("javascript:window.FQL_JSBridge_Cb_TabPage_OnStop&&FQL_JSBridge_Cb_TabPage_OnStop(" + tabInfoJson + ");");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing before the web view is bound or after it has been unbound.
     */
    public void reloadWebView() {
        if (mOriginWebView != null) {
            mOriginWebView.startLoad();
        }
    }

    /**
     * With no tab keys, home config is requested, and its onSuccess comes back here once. An
     * out-of-range index does nothing. Otherwise the tab's URL is loaded, or config is requested
     * again if the URL is empty (right after a fresh config, the error page shows instead).
     */
    @Override
    public void onRetryClick() {
        // The no-network warning is hidden only once the network is back.
        if (DeviceUtil.isNetworkAvailable()) {
            NoNetWorkFloatWarningDialog.hide();
        }
        if (mOriginWebView != null) {
            if (tabKeys == null) {
                requestConfig();
            } else {
                // An index outside the tab array does nothing at all.
                if (tabIndex < tabKeys.length && tabIndex >= 0) {
                    try {
                        UrlManifestItem urlItem = UrlManifestItem.getItemByKeyStrictly(tabKeys[tabIndex]);
                        // When no manifest item matches, currentUrl keeps its previous value, so
                        // an earlier URL may load again.
                        if (urlItem != null) {
                            currentUrl = urlItem.mUrl;
                            currentTitle = urlItem.mTitle;
                        }
                        if (TextUtils.isEmpty(currentUrl)) {
                            requestConfig();
                        } else {

                            // For tab 0 this gives {"id":0,"url":...,"title":...}, which is passed
                            // to the page's resume and stop hooks.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", tabIndex);
                            jsonObject.put("url", currentUrl);
                            jsonObject.put("title", currentTitle);
                            tabInfoJson = jsonObject.toString();
                            mOriginWebView.loadUrl(currentUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * This callback belongs to HomeConfigScene requests made with this as callback. A failure
     * shows the error page with its message and code.
     */
    @Override
    public void onFailed(int errorCode, String errorMsg, NetSceneBase scene) {
        // Any warning dialog is hidden first so the error page shows alone.
        NoNetWorkFloatWarningDialog.hide();
        mOriginWebView.showErrorPage(errorMsg, errorCode);
    }

    @Override
    public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
        // Other scenes that report success here are ignored.
        if (scene instanceof HomeConfigScene) {
            Activity activity = getActivity();
            if ((activity != null) && (!activity.isFinishing())) {
                ((HomeActivity) activity).loadSidebar(false);
            }
            // The fresh config's tabs are read again; still no url for this tab shows the error page.
            tabKeys = AppPreferences.getInstance().getHomeTabs();
            // The flag is raised only around this retry, so a still-missing URL shows the error
            // page, and it is cleared so later retries may request config again.
            configLoaded = true;
            onRetryClick();
            configLoaded = false;
        }
    }

    private void requestConfig() {
        if (configLoaded) {
            // The error page gets the server-error string and the code -4.
            mOriginWebView.showErrorPage(getString(R.string.error_network_server), -4);
        } else {
            new HomeConfigScene().requestConfig(this);
        }
    }

    @Override
    public void onDestroy() {
        // The fragment unregisters before the web view is destroyed, so notifier changes no longer
        // reach it.
        MessageCenterNotifier.getInstance().removeListener(this);
        try {
            if (mOriginWebView != null) {
                // Destroy errors are printed so the rest of teardown still runs.
                mOriginWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onChanged(MessageCenterNotifier notifier) {
        if (mVShoppingMsgPoint != null) {
            // GONE removes the dot from layout, while VISIBLE also lets the scroll listener
            // recolor it.
            mVShoppingMsgPoint.setVisibility(notifier.getFlag() ? View.VISIBLE : View.GONE);
        }
    }
}
