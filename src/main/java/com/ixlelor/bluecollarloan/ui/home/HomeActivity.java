/*
 * Runs the home screen: a bottom row of tabs built from BottomTab items, a content area that shows
 * one fragment per tab, and a HomeLayerView overlay that can show a splash or ad before initApp
 * runs. onCreate calls initLayout, which either shows the overlay or calls initApp directly, then
 * calls loadSidebar. loadSidebar takes tabs from BaseApp.bottomTabs or the intent; when both are
 * empty it requests page config through HomeConfigScene and calls loadSidebar again once
 * BaseApp.bottomTabs is filled. A tab index maps to a page key through pageKeys, and selectTab
 * uses that key both as the fragment tag and to choose a native or web fragment. Red-dot state
 * arrives through RefreshNotifier and toggles the dot on the discover tab.
 */
package com.ixlelor.bluecollarloan.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.behavior.AntiFraudManager;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.BaseFragment;
import com.ixlelor.bluecollarloan.base.BaseWebFragment;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.statusbar.StatusBarTint;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.ColorStateListUtil;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.EventStatUtil;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.tools.ViewUtils;
import com.ixlelor.bluecollarloan.ui.discover.DiscoverFragment;
import com.ixlelor.bluecollarloan.ui.discover.RefreshNotifier;
import com.ixlelor.bluecollarloan.ui.shopping.ShoppingFragment;
import com.ixlelor.bluecollarloan.ui.category.ProductCategoryFragment;
import com.ixlelor.bluecollarloan.update.UpdateManager;
import com.ixlelor.bluecollarloan.view.CustomImageView;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页框架
 */
public class HomeActivity extends BaseActivity implements RefreshNotifier.Listener, LoadingListener {
    /**
     * 页面内容容器
     */
    private View contentView;
    /**
     * 主页底部LinearLayout，用来含有所有Tab
     */
    private LinearLayout tabsContainer;

    /**
     * Read once when the activity is constructed and passed to the silent update check in
     * checkUpdate.
     */
    private boolean updateFlag = AppPreferences.getInstance().isAutoDownloadUpdate();

    private BaseFragment currentFragment;//当前Fragment
    public StatusBarTint pageConfig;
    private AppPreferences appConfig;
    private FragmentManager fragmentManager;
    /**
     * 新手指引/广告展示
     */
    private HomeLayerView layerView;

    private LoadingHelper loadingHelper;
    /**
     * Set in onCreate and cleared on the first onResume, so the delayed SDK init is scheduled at
     * most once per activity instance.
     */
    private volatile boolean initSdkPending;
    private View tabDivider;//Tab分割线
    private boolean hasIconTab = false;
    /**
     * -1 means no tab is selected; loadSidebar resets it so the first selectTab after a rebuild is
     * not taken for a repeat click.
     */
    private int selectedIndex = -1;
    /**
     * Entry i is the key of tab i; it is the fragment tag, the key into fragmentClasses and the
     * switch value in reportTabEvent.
     */
    private String[] pageKeys;//INDEX和KEY的映射
    /**
     * Parallel to pageKeys; an item's mH5Enable flag decides between a native fragment and
     * HomeWebFragment in createFragment.
     */
    private UrlManifestItem[] manifestItems;
    /**
     * Tab opened when the sidebar is built, taken from the "home_index" extra of the launching
     * intent, default 0.
     */
    private int homeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initSdkPending = true;
        setStatusBarTintOnCreate(false);
        super.onCreate(savedInstanceState);
        setContentViewSuper(R.layout.activity_home);
        setSlidingBackEnabled(false);
        setWholeTitleVisibility(false);
        // initViews must run first because initLayout uses loadingHelper, layerView and
        // tabsContainer.
        initViews();
        initLayout();
    }

    @Override
    public void onResume() {
        if (initSdkPending) {
            initSdkPending = false;
            Intent it = getIntent();
            // The extra is reset on the activity's intent so a later read of the same intent does
            // not schedule the init again.
            if (it.getBooleanExtra("init_sdk_delay", false)) {
                it.putExtra("init_sdk_delay", false);
                //让首页先展示，200毫秒后再初始化SDK
                BaseApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseApp.getInstance().initSdks();
                    }
                }, 200);

            }
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's "home_index" is used only for this switch; homeIndex keeps the value
        // from the launching intent for later loadSidebar calls.
        selectTab(intent.getIntExtra("home_index", 0));
    }


    private void initViews() {
        loadingHelper = (LoadingHelper) findViewById(R.id.mHomeLoader);
        tabDivider = findViewById(R.id.mTabDivider);
        contentView = findViewById(R.id.mHomeContentView);
        tabsContainer = (LinearLayout) findViewById(R.id.mHomeTabsContainer);
        layerView = (HomeLayerView) findViewById(R.id.mHomeLayerView);
    }

    private void initLayout() {
        showLayerOrInit();

        loadingHelper.setListener(this);

        appConfig = AppPreferences.getInstance();

        homeIndex = getIntent().getIntExtra("home_index", 0);

        //设置Tab的位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabsContainer.getLayoutParams();
        // Tab bar height is 98/645 of the screen width, multiplied before dividing to keep integer
        // precision; for a 1080 px wide screen, 98 * 1080 / 645 = 164 px.
        int tabsHeight = 98 * ScreenUtils.getScreenWidth() / 645;
        // Without existing params a bottom-aligned set is created; otherwise the layout's rules
        // are kept and only the size is overridden.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tabsHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.height = tabsHeight;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        tabsContainer.setLayoutParams(params);

        // true lets the page config request use an existing cache when tabs must be fetched.
        loadSidebar(true);

        //上报Token
        JpushUtil.reportPushToken();
    }

    /**
     * 是否显示新手指引页
     */
    private void showLayerOrInit() {
        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("home_layer_flag",
                Context.MODE_PRIVATE);
        // A false or absent flag means no overlay, and initApp runs right away.
        boolean isShowSplash = sp.getBoolean("is_show_layer", false);
        if (!isShowSplash) {
            layerView.setVisibility(View.GONE);
            initApp();
        } else {
            //有网络才能显示广告和引导页，没有网络时默认不展示且走initApp（）
            if (DeviceUtil.isNetworkAvailable()) {
                Intent it = getIntent();
                boolean needShow = it.getBooleanExtra("show_splash_layer", false);
                boolean needShowHome = it.getBooleanExtra("show_ad_layer", false);
                // The ad extra wins when both extras are set; the guide layer type is never chosen
                // here.
                if (needShowHome) {
                    layerView.setLayerType(HomeLayerView.HomeLayerType.Ad).show(this);
                } else if (needShow) {
                    layerView.setLayerType(HomeLayerView.HomeLayerType.Splash).show(this);
                } else {
                    initApp();
                }
                // The flag is cleared whichever branch ran, so the next launch skips the overlay
                // unless the flag is set again.
                sp.edit().putBoolean("is_show_layer", false).apply();//显示过引导页后，将标志置为false
            } else {
                layerView.setVisibility(View.GONE);
                sp.edit().putBoolean("is_show_layer", false).apply();
                initApp();
            }
        }

    }

    /**
     * 初始化平台。如果有新手指引，等新手指引页关闭后调用
     */
    public void initApp() {
        // Tint is created here and not in onCreate, so it happens after the overlay, if any, has
        // been dismissed.
        pageConfig = StatusBarUtils.createTint(this, false, Color.TRANSPARENT);
        //其他操作可放入空闲队列中，等待执行
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                IWXAPI msgApi = WXAPIFactory.createWXAPI(HomeActivity.this, "YOUR_WECHAT_APP_ID", false);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                checkUpdate();
                return false;
            }
        });
        AntiFraudManager.fetchConfigAndReport();
    }

    /**
     * 更新Tab上的选中
     *
     * @param index
     */
    private void updateTabSelection(int index) {
        try {
            // A repeat of the current index changes nothing.
            if (index != selectedIndex) {
                int childCount = tabsContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = tabsContainer.getChildAt(i);
                    if (child != null) {
                        // Tags were set to the child position in buildTabs; selectedIndex changes
                        // only if some child carries the index, and a null or non-Integer tag
                        // throws into the catch below.
                        if ((Integer) child.getTag() == index) {
                            child.setSelected(true);
                            selectedIndex = index;
                        } else {
                            child.setSelected(false);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 主页底部Tab信息
     */
    private ArrayList<BottomTab> sidebarItems;

    /**
     * @param useCache 是否使用已有缓存
     */
    public void loadSidebar(boolean useCache) {
        // Tabs already fetched into BaseApp take priority over the list passed in the launching
        // intent.
        if (ObjectUtil.isEmpty(BaseApp.bottomTabs)) {
            sidebarItems = getIntent().getParcelableArrayListExtra("sidebar_items");
        } else {
            sidebarItems = BaseApp.bottomTabs;//BaseApp中已请求Tab信息
        }

        if (ObjectUtil.isEmpty(sidebarItems)) {
            // With no tabs from either source, the config is requested; the cache is used only
            // when the caller allows it.
            requestPageConfig(useCache ? UseCacheType.USE_IF_EXIST : UseCacheType.DO_NOT);
        } else {
            selectedIndex = -1;
            // pageKeys must be loaded before selectTab, which returns early while pageKeys is
            // null.
            loadManifest();
            buildTabs(sidebarItems);

            selectTab(homeIndex);
            requestRedDot(sidebarItems);
        }
    }

    private void loadManifest() {
        // When getHomeTabs returns null, manifestItems stays as before and selectTab ignores every
        // index.
        pageKeys = appConfig.getHomeTabs();
        if (pageKeys != null) {
            int len = pageKeys.length;
            manifestItems = new UrlManifestItem[len];
            for (int i = 0; i < len; i++) {
                // manifestItems has pageKeys' length, which need not match the number of tabs;
                // createFragment checks the tab count separately.
                manifestItems[i] = UrlManifestItem.getItemByKeyCreatively(pageKeys[i]);
            }
        }
    }

    /**
     * 创建底部Tab
     *
     * @param sidebarItems
     */
    private void buildTabs(ArrayList sidebarItems) {
        int normalColor, pressedColor, selectedColor;
        if (sidebarItems != null) {
            // Old tab views are dropped so repeated loadSidebar calls rebuild the row instead of
            // appending to it.
            tabsContainer.removeAllViews();
            for (int i = 0; i < sidebarItems.size(); i++) {
                BottomTab item = (BottomTab) sidebarItems.get(i);
                try {
                    // The hex string is parsed as a 24-bit RGB value and 16777216 (0x1000000) is
                    // subtracted to make it an opaque ARGB int: "0x333333" gives 3355443 -
                    // 16777216 = -13421773, which is 0xFF333333. A null string or one with eight
                    // hex digits throws, and the theme colors are used instead.
                    normalColor = Integer.parseInt(item.titleColor.replace("0x", ""), 16) - 16777216;
                    selectedColor = Integer.parseInt(item.titleOnColor.replace("0x", ""), 16) - 16777216;
                } catch (Exception e) {
                    normalColor = getResources().getColor(R.color.image_normal_color);
                    selectedColor = getResources().getColor(R.color.theme_color);
                }
                // Pressed and selected text share one color.
                pressedColor = selectedColor;

                // attachToRoot is false so the view gets the container's layout params but is
                // added only after it is configured.
                View root = LayoutInflater.from(this).inflate(R.layout.home_tab_item, tabsContainer, false);
                final CustomImageView img = (CustomImageView) root.findViewById(R.id.mHomeTabImg);
                final TextView txt = (TextView) root.findViewById(R.id.mHomeTabText);
                final int index = i;
                // The red dot starts hidden; onRefresh shows it on the discover tab.
                root.findViewById(R.id.mHomeTabPoint).setVisibility(View.GONE);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(index);
                    }
                });
                // A tab without bigImgUrl shows a title with a small icon; a tab with one shows
                // just the image filling the slot.
                if (TextUtils.isEmpty(item.bigImgUrl)) {
                    txt.setVisibility(View.VISIBLE);
                    applyTabText(item.title, txt, normalColor, selectedColor, pressedColor);
                    if (TextUtils.isEmpty(item.imgOnUrl)) {//img.setStateColor(color);时全部会染色，而png图是有颜色的
                        // A single icon is tinted with selectedColor through setStateColor; when
                        // an "on" image exists, both images are used as a state background and no
                        // tint is applied.
                        loadTabIcon(item.imgUrl, img, selectedColor, false);
                    } else {
                        ViewUtils.setStateBackground(img, item.imgUrl, item.imgOnUrl);
                    }
                } else {
                    txt.setVisibility(View.GONE);
                    //为图片铺满
                    ViewGroup.LayoutParams lp = img.getLayoutParams();
                    // The image fills the whole tab slot.
                    lp.height = lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    img.setLayoutParams(lp);
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (TextUtils.isEmpty(item.bigImgOnUrl)) {
                        // A single big image gets a press highlight instead of a tint.
                        loadTabIcon(item.bigImgUrl, img, selectedColor, true);
                    } else {
                        ViewUtils.setStateBackground(img, item.bigImgUrl, item.bigImgOnUrl);
                    }
                    hasIconTab = true;
                }
                // updateTabSelection and onRefresh rely on the tag being equal to the
                // child position.
                root.setTag(i);
                tabsContainer.addView(root);
            }
        }
    }

    private void loadTabIcon(String url, final CustomImageView img, final int color, final boolean pressLight) {
        // The bitmap is loaded asynchronously and applied in the callback, so the tab first
        // appears without its icon.
        ImageUtils.loadBitmap(url, new ImageUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                applyTabIcon(img, color, bitmap, pressLight);
            }
        });
    }

    private void applyTabIcon(CustomImageView img, int color, Bitmap bitmap, Boolean pressLight) {
        // pressLight picks the light press effect; otherwise the image is tinted by state with the
        // given color.
        if (pressLight) {
            img.setImagePressType(CustomImageView.ImagePressType.Light);
        } else {
            img.setStateColor(color);
        }

        img.setImageBitmap(bitmap);
    }

    private void applyTabText(String text, TextView txt, int normal, int selected, int pressed) {
        txt.setText(text);
        // The title color follows the view's state, which updateTabSelection changes through
        // setSelected.
        txt.setTextColor(ColorStateListUtil.createColorStateList(normal, selected, pressed));
    }

    /**
     * 选中一个Tab
     *
     * @param index
     */
    @SuppressLint("CommitTransaction")
    public void selectTab(int index) {
        // Out-of-range indices and a missing key list are ignored, for example a "home_index"
        // extra beyond the configured tabs.
        if (pageKeys == null || index < 0 || index >= pageKeys.length) {
            return;
        }
        // A second tap on the selected tab scrolls a DiscoverFragment to its top; other fragments
        // do nothing.
        if (index == selectedIndex && fragmentManager != null) {//重复点击同一页
            Fragment f = fragmentManager.findFragmentByTag(pageKeys[index]);
            if (f != null && f instanceof DiscoverFragment) {
                ((DiscoverFragment) f).scrollListToTop();
            }
            return;
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();

        boolean needAttach = true;
        // Fragments left by earlier switches were detached, not removed, so they are found by
        // their key tag and reattached with their state.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(pageKeys[index]);//根据页面KEY
        if (fragment == null) {
            fragment = createFragment(index);
            needAttach = false;
        }
        if (fragment == null) {
            return;
        }

        // The fragment is already shown; only the tab highlight is brought in line.
        if (currentFragment == fragment) {
            updateTabSelection(index);
            return;
        }
        if (currentFragment != null) {
            trans.detach(currentFragment);
        }
        if (needAttach) {
            trans.attach(fragment);
        } else {
            // A new fragment is added under its page key so later lookups by tag find it.
            trans.add(R.id.mFlHomeContent, fragment, pageKeys[index]);
        }
        currentFragment = fragment;

        // commitAllowingStateLoss avoids an exception when the state has already been saved;
        // nothing is committed once the activity is finishing or destroyed.
        if (!isFinishing() && !isPerformedDestroy()) {
            trans.commitAllowingStateLoss();
            updateTabSelection(index);
            reportTabEvent(index);
        }
    }

    /**
     * Returns the BottomTab.position field of the first tab whose tag matches, not its list position.
     * Returns -1 for an empty tag, no tabs, or no match.
     */
    public static int findTabIndex(String tag) {
        int res = -1;
        if (!TextUtils.isEmpty(tag) && !ObjectUtil.isEmpty(BaseApp.bottomTabs)) {
            BottomTab tab;
            int len = BaseApp.bottomTabs.size();
            for (int i = 0; i < len; i++) {
                tab = BaseApp.bottomTabs.get(i);
                if (tab != null && tag.equals(tab.tabName)) {
                    res = tab.position;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * 切换Tab时进行上报
     *
     * @param index
     */
    private void reportTabEvent(int index) {
        // Keys not listed here, such as "discover", report no event.
        switch (pageKeys[index]) {
            case "shopping":
                EventStatUtil.reportEvent("Main", "首页");
                break;
            case "product_category":
                EventStatUtil.reportEvent("Category", "分类");
                break;
            case "credit_wallet":
                EventStatUtil.reportEvent("Wallet", "信用钱包");
                break;
            case "limited_benefits":
                EventStatUtil.reportEvent("TimeLimitedDiscount", "限时惠");
                break;
            case "mine":
                EventStatUtil.reportEvent("Myself", "我的");
                break;
            default:
                break;
        }
    }

    /**
     * Only these three keys have native pages; a key absent from this map makes createFragment
     * fall back to HomeWebFragment.
     */
    private HashMap<String, Class<? extends BaseFragment>> fragmentClasses = new HashMap<String, Class<? extends BaseFragment>>(5) {
        {
            put("discover", DiscoverFragment.class);
            put("shopping", ShoppingFragment.class);
            put("product_category", ProductCategoryFragment.class);
        }
    };

    /**
     * 创建fragment，没有原生页面时使用HomeWebFragment
     */
    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        if (index >= 0) {
            try {
                // A native page needs an index within the tab list and a manifest item with H5
                // disabled; any exception here, such as a null class from fragmentClasses, is
                // caught and leads to the web fallback.
                if (index < sidebarItems.size()
                        && manifestItems[index] != null && !manifestItems[index].mH5Enable) {
                    String key = pageKeys[index];
                    Class<? extends BaseFragment> clz = fragmentClasses.get(key);
                    fragment = clz.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("home_index", index);
                    fragment.setArguments(bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fragment == null) {
            // The web fallback gets the same "home_index" argument as a native page, so either
            // kind can tell which tab it serves.
            fragment = new HomeWebFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("home_index", index);
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    /**
     * 每次请求MsgRedDotScene后界面改变
     */
    private void requestRedDot(List sidebarItems) {
        // The listener is added on each tab build; RefreshNotifier broadcasts the result of this
        // request, and onRefresh receives it.
        RefreshNotifier.getInstance().addListener(this);
        MsgRedDotScene scene = new MsgRedDotScene();
        scene.doScene(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase netScene) {
                boolean hasRedDot = ((RedDotResponse) resolver).hasRedDot;
                RefreshNotifier.notifyRefresh(hasRedDot);
            }

            @Override
            public void onFailed(int id, String msg, NetSceneBase netScene) {

            }
        });
    }

    /**
     * 在点击重试的Loading出错页面时， 应该走这个
     */
    @Override
    public void onRetryClick() {
        // A retry bypasses the cache so a stale or bad cached config is not reused.
        requestPageConfig(UseCacheType.DO_NOT);
    }

    /**
     * 请求首页配置数据
     */
    private void requestPageConfig(UseCacheType type) {
        loadingHelper.showLoading();

        HomeConfigScene scene = new HomeConfigScene();
        scene.setUseCacheType(type);
        scene.requestConfig(new NetCallBack() {
            @Override
            public void onFailed(int id, String msg, NetSceneBase netScene) {
                loadingHelper.showErrorInfo(msg, id);
            }

            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase netScene) {
                // Results arriving after the activity started finishing are dropped.
                if (isFinishing()) {
                    return;
                }

                // When skipSession is not set, login state is taken from the result.
                if (!resolver.skipSession) {
                    HomeConfigResult home = (HomeConfigResult) resolver;
                    UserSession.getInstance().setLoggedIn(home.isLoggedIn);
                }

                loadingHelper.hide();
                // Tabs are rebuilt only if the request filled BaseApp.bottomTabs; with no tabs and
                // a normal result, an error page with code -9 offers a retry.
                if (!ObjectUtil.isEmpty(BaseApp.bottomTabs)) {
                    loadSidebar(false);
                } else if (!resolver.skipSession) {
                    loadingHelper.showErrorInfo(getString(R.string.error_network_server), -9);
                }
                if (resolver.skipSession) {
                    // A skipSession result triggers an immediate request without cache, and this
                    // repeats for as long as the server returns that flag.
                    onRetryClick();
                }
            }
        });
    }

    private void checkUpdate() {
        // The update style decides between the Bugly upgrade flow and a silent check that uses
        // updateFlag.
        if (UpdateManager.isBuglyUpdateStyle()) {
            //Bugly检查更新
            UpdateManager.upgradeWithBugly(false, false);
        } else {
            //只检查更新
            UpdateManager.checkUpdateSilently(this, updateFlag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is always consumed: while the overlay is visible it does nothing, a cancelable
        // progress dialog is hidden, a non-cancelable one blocks it, and otherwise tryExit runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.cancelToasts();
            if (layerView.getVisibility() != View.VISIBLE) {
                if (isProgressShowing()) {
                    if (isProgressCancelable) {
                        hideProgress();
                    }
                } else {
                    tryExit();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bridge events of a web tab start activities from this activity; the tab takes the result.
        if (currentFragment instanceof BaseWebFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed so later red-dot broadcasts do not reach a destroyed activity.
        RefreshNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshNotifier notifier) {
        //如果discover页存在，则设置该Tab的红点
        int discovery = findTabIndex("discover");
        if (discovery != -1 && tabsContainer != null) {
            View tabView = tabsContainer.getChildAt(discovery);
            // findTabIndex returns BottomTab.position; the tag check confirms that the child at that
            // position is that tab.
            if (tabView != null && (Integer) tabView.getTag() == discovery) {
                View point = tabView.findViewById(R.id.mHomeTabPoint);
                if (point != null) {
                    // The dot's visibility follows the notifier's isForceRefresh flag.
                    point.setVisibility(notifier.isForceRefresh() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
