/*
 * Shows the product list of a search result inside SearchResultActivity and keeps the host's sort
 * order, paging and navigation in step with the user's taps. The host drives it by calling
 * setProducts, appendProducts, setEmptyState, setFilterEmptyState and setLoadFailed. The first
 * setProducts or appendProducts call creates the adapter and the layout manager, and the scroll
 * listener relies on both. Scrolling hides or shows the top header and a back-to-top button
 * through AnimatorTool, throttled by a shared timestamp, while sort and filter taps write the
 * host's sortOrder and ask it to reload without cache.
 */
package com.ixlelor.bluecollarloan.ui.search.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.BaseFragment;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.ui.search.previous.SearchPreviousActivity;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;
import com.ixlelor.bluecollarloan.view.recyclerview.DefaultLoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.LoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.OnLoadMoreListener;

import java.util.List;

public class SearchContentFragment extends BaseFragment implements View.OnClickListener, SearchContentAdapter.OnItemClickListener {

    /**
     * Inflated once and reused on later onCreateView calls, so binding and initViews run a single
     * time per fragment instance.
     */
    private View rootView;
    /**
     * Host set in onAttach; the cast throws ClassCastException when the fragment is attached to
     * any other activity.
     */
    private SearchResultActivity activity;

    /**
     * Time of the last header show or hide that actually ran; isScrollAnimationReady needs 300 ms
     * to pass since it before the scroll listener animates again.
     */
    private long lastScrollTime;
    private DecelerateInterpolator interpolator;
    /**
     * 50 dp converted to pixels in initViews, for example 150 px at density 3; the header slides
     * up by this amount and the back-to-top button moves by twice it.
     */
    private int headerOffset;
    /**
     * Positive while the header is visible and the user scrolls down, negative while it is hidden
     * and the user scrolls up; set back to 0 after the scroll listener toggles the header.
     */
    private int scrollAccumulator;  //强制刷新上下搜索栏的阈值
    /**
     * Both start true, so the first hide request animates, and a show request is skipped until a
     * hide has run.
     */
    private boolean headerVisible = true;
    private boolean backTopVisible = true;

    private SearchContentAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Extra header row inflated from item_search_fake_header and added ahead of the products in
     * initViews.
     */
    private View fakeHeaderView;

    /**
     * These fields are assigned by SearchContentFragmentUnbinder and set to null again by its
     * unbind; setFilterSelected checks for that.
     */
    @BindView(R.id.mIvReturnClick)
    ImageView mIvReturnClick;
    @BindView(R.id.mTvSearchClick)
    TextView mTvSearchClick;
    @BindView(R.id.mRlSearchHeader)
    RelativeLayout mRlSearchHeader;
    /**
     * Bound to the view with id mTvMidPrice, not an id named after the field.
     */
    @BindView(R.id.mTvMidPrice)
    TextView mTvPrice;
    @BindView(R.id.mRlPriceClick)
    RelativeLayout mRlPriceClick;
    @BindView(R.id.mTvFilter)
    TextView mTvFilter;
    @BindView(R.id.mRlHeaderContainer)
    RelativeLayout mRlHeaderContainer;
    @BindView(R.id.mSearchContentStatusBarBg)
    View mSearchStatusBarBg;
    @BindView(R.id.mBtnGoCashClick)
    Button mBtnGoCashClick;
    @BindView(R.id.mLlContentEmpty)
    LinearLayout mLlContentEmpty;
    @BindView(R.id.mTvCashTip1)
    TextView mTvCashTip1;
    @BindView(R.id.mTvCashTip2)
    TextView mTvCashTip2;
    @BindView(R.id.mLlSortTabsContainer)
    LinearLayout mLlSortTabsContainer;
    @BindView(R.id.mTvDefaultClick)
    TextView mTvDefaultClick;
    @BindView(R.id.mTvSalesClick)
    TextView mTvSalesClick;
    @BindView(R.id.mRlFilterEmpty)
    RelativeLayout mRlFilterEmpty;
    @BindView(R.id.mRlFilterClick)
    RelativeLayout mRlFilterClick;
    @BindView(R.id.mIvPriceIcon)
    ImageView mIvPriceIcon;
    @BindView(R.id.mIvBackTop)
    ImageView mIvBackTop;
    @BindView(R.id.mTvSearchBigTitle)
    TextView mTvSearchBigTitle;
    @BindView(R.id.mIvHeaderGlass)
    ImageView mIvHeaderGlass;
    @BindView(R.id.mRvProductList)
    CustomRecyclerView mRvProductList;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SearchResultActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate, bind and initialise only on the first call; later calls reuse rootView as it
        // is.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_search_result_content, container, false);
            ButterKnife.bind(this, rootView);
            initViews();
        }

        // On a repeated call the cached view may still sit in the previous container, so it is
        // detached first; returning a view that already has a parent would make adding it throw
        // IllegalStateException.
        ViewGroup rootGroup = (ViewGroup) rootView.getParent();
        if (rootGroup != null){
            rootGroup.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        // Nothing is set up when the host is missing or finishing, which leaves the list without
        // its scroll and load-more listeners.
        if (activity == null || activity.isFinishing()) return;
        // A non-empty big title takes priority: the search box and glass icon are hidden and the
        // title shown; otherwise a non-empty keyword is put into the search box.
        if (!TextUtils.isEmpty(activity.searchBigTitle)){
            mTvSearchClick.setVisibility(View.GONE);
            mIvHeaderGlass.setVisibility(View.GONE);
            mTvSearchBigTitle.setVisibility(View.VISIBLE);
            mTvSearchBigTitle.setText(activity.searchBigTitle);
        } else if (!TextUtils.isEmpty(activity.searchKeyword)){
            mTvSearchClick.setText(activity.searchKeyword);
        }
        activity.setViewStatusBarHeight(mSearchStatusBarBg);
        interpolator = new DecelerateInterpolator();
        headerOffset = ScreenUtils.dp2px(getContext(), 50.0F);
        mRvProductList.setVerticalLinearLayout();
        fakeHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_fake_header, null, false);
        mRvProductList.addHeaderView(fakeHeaderView);

        //监听上下搜索栏的切换
        mRvProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // layoutManager is assigned only in prepareListView, so this listener relies on
                // setProducts or appendProducts having run first.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // At position 0 the header is shown whatever the accumulator holds, limited only
                // by the 300 ms throttle.
                if (firstVisiblePosition == 0){
                    if (isScrollAnimationReady()){
                        showHeader(300, firstVisiblePosition, true);
                    }
                }else{
                    //下滑
                    if (scrollAccumulator > 20){
                        // The total is compared before this callback's dy is added, and reset only
                        // when the animation runs. Example: header visible, dy 8 per callback
                        // gives 8, 16, 24; the fourth callback sees 24 > 20, hides and resets to
                        // 0, and its own 8 is then not added because the header is now hidden and
                        // dy is positive.
                        if (isScrollAnimationReady()){
                            hideHeader(300, firstVisiblePosition);
                            scrollAccumulator = 0;
                        }
                    }
                    //上滑
                    if (scrollAccumulator < -20){
                        if (isScrollAnimationReady()){
                            showHeader(300, firstVisiblePosition, true);
                            scrollAccumulator = 0;
                        }
                    }
                }

                // Only movement against the current header state is counted; scrolling the other
                // way adds nothing but also leaves the total as it is.
                if ((headerVisible && dy > 0) || (!headerVisible && dy < 0)){
                    scrollAccumulator += dy;
                }

                updateBackTopVisibility(firstVisiblePosition, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops at position 0 the header is shown without the throttle, so
                // a show skipped during a quick fling still happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition == 0){
                        showHeader(300, firstVisiblePosition, true);
                    }
                }
            }
        });

        //Callback加载更多
        mRvProductList.setOnLoadMoreListener(new OnLoadMoreListener(){

            @Override
            @NonNull
            public LoadMoreItem getLoadMoreItem() {
                // Footer item with the given end text and an empty loading text.
                return new DefaultLoadMoreItem().setEndText("没有更多了...").setLoadingText("");
            }

            @Override
            public void onLoadMore() {
                // Each load-more request goes to the host with UseCacheType.DO_NOT; the sort taps
                // call resetOffset before their own loads.
                if (isHostActive()){
                    activity.loadSearchResult(UseCacheType.DO_NOT);
                }
            }

            @Override
            public boolean isOnRequestData() {
                // Reports the host's loading state, and false whenever the host is inactive.
                return isHostActive() && activity.isLoading();
            }

            @Override
            public void onLoadMoreItemClickWhenFail() {
                if (isHostActive()){
                    // A tap on the failed footer shows the host's progress before retrying the
                    // same request.
                    activity.showProgress(true, false);
                    activity.loadSearchResult(UseCacheType.DO_NOT);
                }
            }
        });
    }

    private void updateBackTopVisibility(int firstVisibleItem, int dy) {
        // Shown only while scrolling up with the first visible item at 5 or more; hidden on any
        // downward scroll or when the first visible item is below 5. Example: position 7 with dy
        // -12 shows it, then dy 3 hides it; a call with (0, 0) hides it when it is visible.
        if (!backTopVisible && dy < 0 && firstVisibleItem >= 5){
            mIvBackTop.setVisibility(View.VISIBLE);
            // Slides in from headerOffset * 2 down to 0 over 300 ms; hiding runs the reverse and
            // passes View.INVISIBLE to AnimatorTool where showing passes NOCHANGE.
            AnimatorTool.translationY(mIvBackTop, headerOffset * 2, 0, 300, AnimatorTool.NOCHANGE, interpolator);
            backTopVisible = true;
        }

        if (backTopVisible && (dy > 0 || firstVisibleItem < 5)){
            AnimatorTool.translationY(mIvBackTop, 0, headerOffset * 2, 300, View.INVISIBLE, interpolator);
            backTopVisible = false;
        }
    }

    private boolean isScrollAnimationReady(){
        // Example: lastScrollTime 1000 ms and now 1250 ms gives false, 1300 ms gives true; at its
        // initial 0 the first check passes.
        return (System.currentTimeMillis() - lastScrollTime) >= 300L;
    }

    private void hideHeader(int duration, int firstVisiblePosition) {
        // The early return leaves lastScrollTime untouched, so a redundant call does not restart
        // the 300 ms throttle.
        if (!headerVisible) return;
        lastScrollTime = System.currentTimeMillis();
        AnimatorTool.translationY(mRlHeaderContainer, 0, -headerOffset, duration, AnimatorTool.NOCHANGE, interpolator);
        AnimatorTool.alphaDismiss(mRlSearchHeader, duration, AnimatorTool.NOCHANGE, interpolator);
        headerVisible = false;
    }

    public void showHeader(int duration, int firstVisibleItem, boolean immediately) {
        if (headerVisible) return;
        lastScrollTime = System.currentTimeMillis();
        // With immediately false both animations get a null interpolator; the scroll listener
        // passes true, while clicks and host updates pass false.
        AnimatorTool.translationY(mRlHeaderContainer, -headerOffset, 0, duration, AnimatorTool.NOCHANGE, immediately ? interpolator : null);
        AnimatorTool.alphaShow(mRlSearchHeader, duration, immediately ? interpolator : null);
        headerVisible = true;
    }

    @Override
    @OnClick({R.id.mIvReturnClick, R.id.mTvSearchClick, R.id.mRlPriceClick, R.id.mIvBackTop,
            R.id.mRlFilterClick, R.id.mBtnGoCashClick, R.id.mRlFilterEmpty, R.id.mTvDefaultClick,
            R.id.mTvSalesClick})
    public void onClick(View v) {
        // All clicks are ignored while the host is inactive; several cases also return while the
        // host's progress is showing.
        if (!isHostActive()) return;
        switch (v.getId()){
            case R.id.mIvBackTop:
                if (activity.isProgressShowing()) return;
                // Header shown and button hidden before jumping the list to position 0.
                showHeader(300, 0, false);
                updateBackTopVisibility(0, 0);
                mRvProductList.scrollToPosition(0);
                break;

            case R.id.mTvSearchClick:
                // Any open SearchPreviousActivity is finished before a new one starts with the
                // current box text as "search_last"; empty text adds no extra.
                activity.finishActivityByClass(SearchPreviousActivity.class);
                CharSequence charSequence = mTvSearchClick.getText();
                Intent intent = new Intent(activity, SearchPreviousActivity.class);
                if (!TextUtils.isEmpty(charSequence))
                    intent.putExtra("search_last", charSequence.toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_next_enter, R.anim.slide_next_exit);
                break;

            case R.id.mIvReturnClick:
                activity.finishSlippy();
                break;

            case R.id.mTvDefaultClick:
                // Re-tapping the selected default or sales tab does nothing; price has no such
                // check because each tap flips between ascending and descending.
                if (activity.isProgressShowing() || mTvDefaultClick.isSelected()) return;
                // Offset reset comes before the selection change and the load, so the load uses
                // the new sortOrder from a reset offset.
                activity.resetOffset();
                updateSortSelection("");
                activity.loadSearchResult(UseCacheType.DO_NOT);
                break;

            case R.id.mTvSalesClick:
                if (activity.isProgressShowing() || mTvSalesClick.isSelected()) return;
                activity.resetOffset();
                updateSortSelection("sales_desc");
                activity.loadSearchResult(UseCacheType.DO_NOT);
                break;

            case R.id.mRlPriceClick:
                if (activity.isProgressShowing()) return;
                activity.resetOffset();
                updateSortSelection("price");
                activity.loadSearchResult(UseCacheType.DO_NOT);
                break;

            case R.id.mRlFilterClick:
                if (activity.isProgressShowing()) return;
                activity.setDrawerOpen(true);
                break;

            case R.id.mRlFilterEmpty:
                // The filter-empty panel opens the drawer without the progress check.
                activity.setDrawerOpen(true);
                break;

            case R.id.mBtnGoCashClick:
                // The host is finished only when goGetCash returns true.
                if (activity.goGetCash()){
                    activity.finishNoMatterHome();
                }
                break;
        }
    }

    public void updateSortSelection(String sortKey) {
        // Writes the chosen sort into the host's sortOrder and sets the three tab selections and
        // the price icon; any other key changes nothing.
        if (!isHostActive()) return;

        if ("".equals(sortKey)){
            activity.sortOrder = sortKey;
            mTvDefaultClick.setSelected(true);
            mTvSalesClick.setSelected(false);
            mRlPriceClick.setSelected(false);
            mIvPriceIcon.setImageResource(R.drawable.search_price_default);

        }else if ("sales_desc".equals(sortKey)){
            activity.sortOrder = sortKey;
            mTvDefaultClick.setSelected(false);
            mTvSalesClick.setSelected(true);
            mRlPriceClick.setSelected(false);
            mIvPriceIcon.setImageResource(R.drawable.search_price_default);

        }else if ("price".equals(sortKey)){
            // Only a current "price_asc" becomes "price_desc"; anything else, including
            // "price_desc", "" or "sales_desc", becomes "price_asc". From the default tab, taps
            // give asc, desc, asc.
            if ("price_asc".equals(activity.sortOrder)){
                activity.sortOrder = "price_desc";
                mTvDefaultClick.setSelected(false);
                mTvSalesClick.setSelected(false);
                mRlPriceClick.setSelected(true);
                mIvPriceIcon.setImageResource(R.drawable.search_price_desc);

            }else{
                activity.sortOrder = "price_asc";
                mTvDefaultClick.setSelected(false);
                mTvSalesClick.setSelected(false);
                mRlPriceClick.setSelected(true);
                mIvPriceIcon.setImageResource(R.drawable.search_price_asc);
            }
        }
    }


    public void setEmptyState(boolean isEmpty) {
        if (!isHostActive()) return;
        // Empty result hides the filter-empty panel, list and back-top button and fills both tips
        // from HTML string resources; false only hides the empty panel, and prepareListView
        // restores the list.
        if (isEmpty){
            mLlContentEmpty.setVisibility(View.VISIBLE);
            mRlFilterEmpty.setVisibility(View.GONE);
            mRvProductList.setVisibility(View.INVISIBLE);
            mIvBackTop.setVisibility(View.INVISIBLE);

            mTvCashTip1.setText(Html.fromHtml(activity.getString(R.string.search_no_data_tip_1)));
            mTvCashTip2.setText(Html.fromHtml(activity.getString(R.string.search_no_data_tip_2)));
        }else{
            mLlContentEmpty.setVisibility(View.GONE);
        }
    }

    public void setFilterEmptyState(boolean isFilterEmptyState) {
        if (!isHostActive()) return;
        if (isFilterEmptyState){
            // Header forced visible with no interpolator before the filter-empty panel replaces
            // the list and the no-result panel.
            showHeader(300, 0, false);
            mRlFilterEmpty.setVisibility(View.VISIBLE);
            mLlContentEmpty.setVisibility(View.GONE);
            mRvProductList.setVisibility(View.INVISIBLE);
            mIvBackTop.setVisibility(View.INVISIBLE);
        } else {
            // As in setEmptyState, false hides only this panel.
            mRlFilterEmpty.setVisibility(View.GONE);
        }
    }

    public void setLoadFailed() {
        // mRvProductList is used directly, so the views must still be bound.
        mRvProductList.setFail();
    }


    public void setMaxItemCount(int maxItemCount) {
        mRvProductList.setMaxContentItemCount(maxItemCount);
    }

    public int getProductCount() {
        // 0 before the adapter exists; otherwise whatever the adapter's getItemCount returns.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void clearProducts() {
        // Keeps the adapter and passes null to setItems; nothing happens before the adapter
        // exists.
        if (adapter != null) adapter.setItems(null);
    }

    public void setProducts(List<SearchResultItem> list) {
        if (!isHostActive()) return;
        //创建列表适配器
        prepareListView();
        // Header shown with a 150 ms animation; prepareListView has just created the adapter if
        // needed, so the checks below fail only when the views are unbound.
        showHeader(150, 0, false);
        if (mRvProductList != null && adapter != null){
            // Scrolls to the top before the items are replaced, so the new list starts at its
            // first row.
            mRvProductList.scrollToPosition(0);
            adapter.setItems(list);
        }
    }

    public void appendProducts(List<SearchResultItem> list) {
        if (!isHostActive()) return;
        // Appends without scrolling or touching the header, unlike setProducts.
        prepareListView();
        if (mRvProductList != null && adapter != null){
            adapter.appendItems(list);
        }
    }

    /**
     * 显示排序栏和列表, 首次调用时创建适配器
     */
    private void prepareListView() {
        // Marks the default tab selected only when sortOrder is empty; other tab states are left
        // to updateSortSelection.
        if ("".equals(activity.sortOrder)){
            mTvDefaultClick.setSelected(true);
        }

        if (mLlSortTabsContainer.getVisibility() != View.VISIBLE) mLlSortTabsContainer.setVisibility(View.VISIBLE);
        if (mRvProductList.getVisibility() != View.VISIBLE) mRvProductList.setVisibility(View.VISIBLE);
        if (mLlContentEmpty.getVisibility() == View.VISIBLE) mLlContentEmpty.setVisibility(View.GONE);
        if (mRlFilterEmpty.getVisibility() == View.VISIBLE) mRlFilterEmpty.setVisibility(View.GONE);
        // Adapter, layout manager and item listener are created together, only while the list has
        // no adapter, so later calls reuse them and the scroll listener's layoutManager becomes
        // non-null here.
        if (mRvProductList.getAdapter() == null) {
            adapter = new SearchContentAdapter(null);
            mRvProductList.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getContext());
            mRvProductList.setLayoutManager(layoutManager);
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(int position, SearchResultItem item) {
        // Null items and an inactive host are ignored; otherwise the item's url goes to the host's
        // web view.
        if (!isHostActive() || item == null) return;
        activity.startWebView(item.url);
    }

    public void setFilterSelected(boolean isSelected) {
        // Guards calls made before binding or after unbind; the selection is set only when it
        // differs.
        if (mRlFilterClick == null) return;
        if (mRlFilterClick.isSelected() != isSelected) mRlFilterClick.setSelected(isSelected);
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the base class's onDestroy runs.
        if (adapter != null){
            adapter.destroySelf();
        }
        super.onDestroy();
    }


}
