/*
 * Shows a two-pane category screen inside HomeActivity. A ListView on the left lists category
 * groups; the right side shows one banner image and a grid of subcategories for the selected
 * group. Data comes from CategoryScene, which may first answer from cache and, when the response
 * sets skipSession, is followed by an uncached request through the same callback. Tapping a left
 * row updates selectedIndex, scrolls the list, resets the right ScrollView and redraws the banner
 * and grid. selectedIndex survives reloads, so a refreshed response keeps the same group shown.
 */
package com.ixlelor.bluecollarloan.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseFragment;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.ui.scan.CustomCaptureActivity;
import com.ixlelor.bluecollarloan.ui.search.previous.SearchPreviousActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.MGridView;

import java.util.List;

/**
 * 类名：ProductCategoryFragment
 * 类描述：分类Fragment
 * <p>
 */

public class ProductCategoryFragment extends BaseFragment implements
        View.OnClickListener, LoadingListener {

    @BindView(R.id.mRlProductCategorySearch)
    RelativeLayout mRlProductCategorySearch;
    @BindView(R.id.mLlCategoryTitleContainer)
    LinearLayout mLlCategoryTitleContainer;
    @BindView(R.id.lhProductCategory)
    LoadingHelper mLhProductCategory;
    @BindView(R.id.mLvCategoryListView)
    ListView mLvCategoryListView;
    @BindView(R.id.mLlCategoryBanner)
    LinearLayout mLlCategoryBanner;
    @BindView(R.id.mGvCategoryShow)
    MGridView mGvCategoryShow;
    @BindView(R.id.mVCategoryScan)
    LinearLayout mVCategoryScan;
    @BindView(R.id.mTvCategoryTitle)
    TextView mTvCategoryTitle;
    @BindView(R.id.mSvCategoryItemContain)
    ScrollView mSvCategoryItemContain;

    /**
     * Cached across onCreateView calls, so the inflated layout, the adapters and the loaded data
     * survive view recreation.
     */
    private View rootView;
    private CategoryInfo categoryInfo;
    public String searchWord;
    public String categoryTitle;
    private List<CategoryGroup> categoryGroups;
    private List<CategoryBanner> gridItems;
    private List<CategoryBanner> bannerItems;
    private Activity activity;
    private CategoryListAdapter leftAdapter;
    private HomeActivity homeActivity;
    private View statusBarBg;

    private CategoryGridAdapter gridAdapter;

    /**
     * The host is cast to HomeActivity here, so attaching to any other activity throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume with an active host, this reapplies dark status bar icons and a black
        // status bar colour, then tries to reselect the remembered category.
        if (isHostActive()) {
            StatusBarUtils.setDarkIcon(homeActivity, true);
            if (homeActivity.pageConfig != null) {
                homeActivity.pageConfig.setStatusBarColor(Color.BLACK);
            }
            if (getActivity() instanceof HomeActivity) {
                restoreSelection();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding and initView run only the first time; later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            ButterKnife.bind(this, rootView);
            initView();
        }

        // A View can have only one parent. The cached root is detached from its previous container
        // before being returned, otherwise adding it again throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {

        // If the host is missing or finishing, this returns early. Later onCreateView calls skip
        // initView because rootView is already set.
        if (rootView == null || homeActivity == null || homeActivity.isFinishing()) {
            return;
        }

        statusBarBg = rootView.findViewById(R.id.mCategoryStatusBarBg);
        homeActivity.setViewStatusBarHeight(statusBarBg);

        //初始化值
        activity = (Activity) getContext();
        gridAdapter = new CategoryGridAdapter(activity);
        leftAdapter = new CategoryListAdapter(activity);
        mLvCategoryListView.setAdapter(leftAdapter);

        // loadCategories is called only from onRetryClick, the LoadingListener callback registered
        // here.
        mLhProductCategory.setListener(this);
        bindListClick();
        mLhProductCategory.loadWithAnim();
    }

    /**
     * On a new row, this moves the highlight and scrolls the list so the chosen row sits near the
     * middle. It then shows that group's banner and grid; a tap on the current row is ignored.
     */
    private void bindListClick() {
        mLvCategoryListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The check uses selectedIndex, not the adapter's highlight, so a
                        // simulated click from restoreSelection on the group already shown does
                        // nothing.
                        if (selectedIndex != position) {
                            CategoryGroup categoryGroup = categoryGroups.get(position);
                            leftAdapter.setSelectedPosition(position);
                            leftAdapter.notifyDataSetChanged();
                            // 点击动画与选中分开
                            if (scrollOffset <= 0) {
                                // scrollOffset is half the visible row count, computed on the
                                // first tap and kept while positive. With rows 0..9 visible it is
                                // (9 - 0) / 2 = 4. If it comes out 0, it is computed again on the
                                // next tap.
                                int minIndex = mLvCategoryListView.getFirstVisiblePosition();
                                int maxIndex = mLvCategoryListView.getLastVisiblePosition();
                                scrollOffset = (maxIndex - minIndex) / 2;
                            }
                            // Target a row scrollOffset above the tapped one, clamped at 0. With
                            // offset 4, position 10 targets 6 and position 2 targets 0.
                            int targetPosition = Math.max(0, position - scrollOffset);
                            // Moving down pins targetPosition to the top over 200 ms. Moving up
                            // only scrolls as far as needed to bring targetPosition into view.
                            if (position > selectedIndex) {
                                mLvCategoryListView.smoothScrollToPositionFromTop(
                                        targetPosition, 0, 200);
                            } else {
                                mLvCategoryListView.smoothScrollToPosition(targetPosition);
                            }
                            selectedIndex = position;
                            // Reset the right pane to its top so the new group's content does not
                            // appear mid-scroll.
                            mSvCategoryItemContain.scrollTo(0, 0);
                            showBanners(categoryGroup.banners);
                            showGridForCategory(position);
                        }
                    }
                });
    }

    private int selectedIndex = 0;// 当前选中的类型
    /**
     * This is compared with the index-based categoryId strings from CategoryResponse. While it is
     * empty, restoreSelection does nothing.
     */
    private String selectedCategoryId = "";// 菜单栏有选择的分类id
    private int scrollOffset = 0;// 滚动距离

    /**
     * Clicks arrive through the listeners that ProductCategoryFragmentUnbinder sets on the search
     * and scan views; other ids are ignored.
     */
    @OnClick
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.mRlProductCategorySearch: // 搜索
                if (isAdded())
                    startActivity(new Intent(getActivity(), SearchPreviousActivity.class));
                break;
            case R.id.mVCategoryScan:   // 扫码
                // The capture screen is started from the host activity with request code 177, so
                // its result goes to the activity's onActivityResult, not the fragment's.
                if (isAdded())
                    getActivity().startActivityForResult(new Intent(activity, CustomCaptureActivity.class), 177);
                break;
            default:
                break;

        }
    }


    @Override
    public void onRetryClick() {
        loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 请求数据
     */
    private void loadCategories() {

        // The first request may be answered from cache, and the same callback object also serves
        // the uncached follow-up request.
        CategoryScene categoryScene = new CategoryScene();
        categoryScene
                .setUseCacheType(UseCacheType.USE_IF_EXIST)
                .doScene(new NetCallBack() {

                    @Override
                    public void onFailed(int resultCode, String resultInfo,
                                         NetSceneBase request) {

                        // If the uncached follow-up (DO_NOT) fails, only a toast is shown and the
                        // cached page stays. Any other failure shows the loading helper's error
                        // view, and a retry from there calls loadCategories again.
                        if (isAdded()) {
                            // 加载失败
                            if (request.getUseCacheType() == UseCacheType.DO_NOT) {
                                toastShort(resultInfo);
                            } else {
                                mLhProductCategory.showErrorInfo(resultInfo, resultCode);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(JsonResolver baseResult,
                                          NetSceneBase request) {

                        if (isAdded()) {
                            // When skipSession is set, a second, uncached CategoryScene is sent
                            // through this callback, and this result is still displayed in the
                            // meantime.
                            if (baseResult.skipSession) {
                                new CategoryScene()
                                        .setUseCacheType(UseCacheType.DO_NOT)
                                        .doScene(this);
                            }
                            mLhProductCategory.hide();
                            categoryInfo = ((CategoryResponse) baseResult).categoryInfo;
                            searchWord = ((CategoryResponse) baseResult).searchWord;
                            categoryTitle = ((CategoryResponse) baseResult).title;

                            // These are saved before the categoryInfo null check, so every
                            // successful parse stores them.
                            AppPreferences.getInstance().setSearchParams(categoryTitle,searchWord);

                            if (null != categoryInfo) {

                                // 顶部搜索，数据来自接口
                                if (!TextUtils.isEmpty(categoryTitle)) {
                                    mTvCategoryTitle.setHint(categoryTitle);
                                }
                                categoryGroups = categoryInfo.categoryGroups;
                                if (null != categoryGroups) {
                                    leftAdapter.clear();
                                    leftAdapter.addAll(categoryGroups);
                                    // With fewer groups than selectedIndex needs (3 groups,
                                    // selectedIndex 3), the banner is not redrawn and
                                    // showGridForCategory leaves the grid unchanged.
                                    if (categoryGroups.size() > selectedIndex) {
                                        // Banners and grid both follow selectedIndex, which
                                        // persists across reloads.
                                        bannerItems = categoryGroups.get(selectedIndex).banners;
                                        showBanners(bannerItems);
                                    }

                                    mGvCategoryShow.setAdapter(gridAdapter);
                                    // refresh pic
                                    showGridForCategory(selectedIndex);
                                    // This runs after the lists are filled because
                                    // restoreSelection needs an adapter with rows.
                                    restoreSelection();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the grid's items with the group's subCategories. With 3 groups, position 3 gives 3
     * < 4 and the method returns, leaving the grid as it was.
     */
    public void showGridForCategory(int position) {
        if (categoryGroups == null || categoryGroups.size() < (position + 1))
            return;

        gridItems = categoryGroups.get(position).subCategories;
        gridAdapter.clear();
        gridAdapter.addAll(gridItems);
    }

    /**
     * 右侧 banners
     */
    public void showBanners(List<CategoryBanner> banners) {

        // Old banner views are removed first, so a group without banners leaves the area empty.
        mLlCategoryBanner.removeAllViews();

        if (null != banners && banners.size() > 0) {

            // Only the first banner in the list is displayed.
            final CategoryBanner banner = banners.get(0);
            ImageView imageView = new ImageView(activity);
            int bannerWidth = getBannerWidth();
            // The height keeps a 530:155 width-to-height ratio with integer division: a width of
            // 756 gives 756 * 155 / 530 = 221.
            int bannerHeight = bannerWidth * 155 / 530;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
            imageView.requestLayout();

            /** 设置轮播图的模式 */
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                            startWebView(banner.adUrl);
                }
            });

            ImageUtils.loadImage(banner.picUrl, imageView);
            mLlCategoryBanner.addView(imageView);
        }
    }

    /**
     * The result is the screen width minus the left list's layout width and 18 dp converted to
     * pixels. For example, a 1080 px screen, a 270 px list and 54 px of margin give 756. It
     * returns 0 once the list view field is null.
     */
    private int getBannerWidth() {
        if (null == mLvCategoryListView)
            return 0;

        int width = ScreenUtils.getScreenWidth() - mLvCategoryListView.getLayoutParams().width;
        width -= ScreenUtils.dp2px(activity, 18.0F);

        return width;
    }

    /**
     * 菜单默认选择
     */
    private void restoreSelection() {
        // Reselects selectedCategoryId by simulating a tap on its row, which runs the list's item
        // click handler with a freshly built row view. This happens only when the id is non-empty
        // and the list adapter has rows.
        if (!TextUtils.isEmpty(selectedCategoryId)
                && mLvCategoryListView.getAdapter() != null
                && mLvCategoryListView.getAdapter().getCount() > 0) {
            int index = findCategoryPosition(selectedCategoryId);
            mLvCategoryListView.performItemClick(
                    mLvCategoryListView.getAdapter().getView(index, null, null),
                    index, mLvCategoryListView.getAdapter().getItemId(index));
        }
    }

    /**
     * Returns the last group whose categoryId equals selectedCategoryId, or 0 when there are no
     * groups, the id is empty or nothing matches.
     */
    private int findCategoryPosition(String catId) {
        int position = 0;

        if (categoryGroups != null) {

            if (!TextUtils.isEmpty(catId)) {

                for (int i = 0; i < categoryGroups.size(); i++) {
                    if (selectedCategoryId.equals(categoryGroups.get(i).categoryId)) {
                        position = i;
                    }
                }
            } else {
                position = 0;
            }
        }
        return position;
    }
}
