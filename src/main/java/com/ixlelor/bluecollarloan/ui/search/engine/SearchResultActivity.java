/*
 * Shows search results with a right-hand filter drawer. onCreate reads the keyword, URL and titles
 * from the intent, places the content and filter fragments, and then starts the filter-list
 * request and the first-page request together. Filters are edited in pendingFilters while the
 * drawer is open. On close, the price bounds are copied in and filtersChanged promotes them to
 * appliedFilters, which starts a fresh search from offset 0 only when something changed. Paging
 * uses loadedCount as the next offset and the server's total to know when to stop.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.ui.search.filter.FilterGroup;
import com.ixlelor.bluecollarloan.ui.search.filter.SearchFilterFragment;
import com.ixlelor.bluecollarloan.ui.search.result.SearchContentFragment;
import com.ixlelor.bluecollarloan.ui.search.result.SearchResultItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;



public class SearchResultActivity extends BaseActivity {
    @BindView(R.id.mFlSearchContentContainer)
    FrameLayout mFlSearchContentContainer;
    @BindView(R.id.mFlSearchFilterContainer)
    FrameLayout mFlSearchFilterContainer;
    @BindView(R.id.mDlMainDrawer)
    DrawerLayout mDlMainDrawer;
    public String searchBigTitle = "";
    public String searchTitle = "";
    public String sortOrder = "";
    public String searchKeyword = "";
    public String searchUrl = "";
    /**
     * Number of products shown so far. It is sent as the next request's offset and compared with
     * the offset echoed back in each reply.
     */
    public int loadedCount = 0;
    /**
     * Set by filtersChanged. It decides which empty state showLoadError uses and is passed to the
     * content fragment before each load.
     */
    public boolean filterActive = false;

    private List<FilterGroup> filterGroups;
    private List<SearchResultItem> resultItems;
    private SearchContentFragment contentFragment;
    private SearchFilterFragment filterFragment;

    /**
     * Each flag tracks one in-flight request. The request that finishes hides the progress view
     * only if the other request's flag is false.
     */
    private boolean loadingFilters = false;
    private boolean loadingContent = false;

    /**
     * Server-reported result count. 0 means not yet known, and in that case loadSearchResult
     * always sends a request.
     */
    private int totalCount = 0;

    /**
     * appliedFilters is what each search sends; pendingFilters is the drawer's working copy, which
     * is compared with it when the drawer closes.
     */
    private Map<String, String> appliedFilters = new HashMap<String, String>();
    private Map<String, String> pendingFilters = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        setWholeTitleVisibility(false);

        ButterKnife.bind(this);
        initViews();

        // Set before either load starts, so a filter reply that arrives first does not hide the
        // progress shown for the first page.
        loadingContent = true;

        loadFilters(UseCacheType.DO_NOT);
        loadSearchResult(UseCacheType.DO_NOT);
    }

    public boolean isLoading() {
        return loadingContent || loadingFilters;
    }


    private void initViews() {

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so these fields can become null even
        // though they start as empty strings.
        searchUrl = intent.getStringExtra("search_url");
        searchKeyword = intent.getStringExtra("search_keyword");

        searchTitle = intent.getStringExtra("search_title");
        searchBigTitle = intent.getStringExtra("search_big_title");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        contentFragment = new SearchContentFragment();
        ft.replace(R.id.mFlSearchContentContainer, contentFragment);

        filterFragment = new SearchFilterFragment();
        ft.replace(R.id.mFlSearchFilterContainer, filterFragment);

        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        ft.commitAllowingStateLoss();


        // Locked closed so the user cannot swipe the drawer open; setDrawerOpen opens it in code.
        // onDrawerOpened unlocks it so it can be swiped shut, and onDrawerClosed locks it again.
        mDlMainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDlMainDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // edit a copy of the applied filters while the drawer is open
                pendingFilters = new HashMap<String, String>();
                pendingFilters.putAll(appliedFilters);
                mDlMainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mDlMainDrawer != null) {
                    hideSoftKeyBoard(mDlMainDrawer);
                    mDlMainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                if (filterFragment != null) {
                    // The price bounds are read from the filter fragment only when the drawer
                    // closes. An empty value removes its key, so clearing a price field drops that
                    // bound.
                    putPendingFilter("left_amount", filterFragment.getLowerPrice());
                    putPendingFilter("right_amount", filterFragment.getUpperPrice());
                }

                // Only a real change resets paging and reloads from offset 0; closing the drawer
                // without edits sends no request.
                if (filtersChanged()) {
                    resetOffset();
                    loadSearchResult(UseCacheType.DO_NOT);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    public void loadSearchResult(UseCacheType useCacheType) {
        // Skips the request once every result is loaded. For example, totalCount 45 with
        // loadedCount 45 stops here, while totalCount 0 always sends a request.
        if (totalCount == 0 || loadedCount != totalCount) {
            contentFragment.setFilterSelected(filterActive);
            loadingContent = true;
            if (loadedCount == 0) {
                // The progress view is shown only for the first page.
                showProgress(true, false);
            }

            SearchRequest search = new SearchRequest();
            search.setUseCacheType(useCacheType);
            search.requestSearch(new NetCallBack() {

                @Override
                public void onSuccess(JsonResolver data, NetSceneBase scene) {
                    if (!loadingFilters) {
                        hideProgress();
                    }

                    SearchResponse response = (SearchResponse) data;
                    // ignore responses that belong to an outdated offset
                    if (response.offset == loadedCount) {
                        // An empty page at the current offset is handled as an error.
                        // showLoadError picks the empty state or a toast based on filterActive and
                        // loadedCount.
                        if (ObjectUtil.isEmpty(response.items)) {
                            showLoadError(null);
                            loadingContent = false;
                            return;
                        } else {
                            resultItems = response.items;
                            totalCount = response.total;
                            applyResults();
                        }
                    }
                    // Reached for stale replies too, so loadingContent is cleared whichever reply
                    // arrives.
                    loadingContent = false;
                }

                @Override
                public void onFailed(int errorCode, String errorInfo, NetSceneBase scene) {
                    if (!loadingFilters) {
                        hideProgress();
                    }
                    showLoadError(errorInfo);
                    loadingContent = false;

                    // Only for pages after the first; a failed first page is shown through the
                    // empty state instead.
                    if (loadedCount != 0 && contentFragment != null) {
                        contentFragment.setLoadFailed();
                    }
                }
            }, searchKeyword, searchUrl, loadedCount, sortOrder, appliedFilters);
        }

    }

    private void showLoadError(String errorInfo) {
        // A loadedCount of 0 means nothing is on screen, so the list is cleared and an empty state
        // is shown: the filter-specific one when filterActive is true. Otherwise the loaded items
        // stay and a toast shows errorInfo.
        if (filterActive) {
            if (loadedCount <= 0) {
                contentFragment.showHeader(100, 0, false);
                contentFragment.clearProducts();
                contentFragment.setFilterEmptyState(true);
            } else {
                toastShort(errorInfo);
            }
        } else {
            if (loadedCount <= 0) {
                hideProgress();
                contentFragment.showHeader(100, 0, false);
                contentFragment.clearProducts();
                contentFragment.setEmptyState(true);
            } else {
                contentFragment.setLoadFailed();
                toastShort(errorInfo);
            }
        }
    }

    private void loadFilters(UseCacheType useCacheType) {

        loadingFilters = true;

        FilterListRequest filterReq = new FilterListRequest();
        filterReq.setUseCacheType(useCacheType);
        filterReq.requestFilters(new NetCallBack() {

            @Override
            public void onSuccess(JsonResolver data, NetSceneBase scene) {
                loadingFilters = false;
                if (!loadingContent) {
                    hideProgress();
                }

                FilterListResponse response = (FilterListResponse) data;
                // filterGroups can be null when the reply had no rows, and it is passed to the
                // fragment unchanged.
                filterGroups = response.filterGroups;
                filterFragment.setFilterGroups(filterGroups);

            }

            @Override
            public void onFailed(int errorCode, String errorInfo, NetSceneBase scene) {
                // After a failure the filter fragment never receives groups; the search-result
                // request runs on its own regardless.
                loadingFilters = false;
                if (!loadingContent) {
                    hideProgress();
                }
            }
        }, searchKeyword, searchUrl);
    }

    private void applyResults() {
        contentFragment.setMaxItemCount(totalCount);

        // The first page replaces the list and later pages are appended to it.
        if (loadedCount == 0) {
            contentFragment.setProducts(resultItems);
        } else {
            contentFragment.appendProducts(resultItems);
        }
        // The next offset comes from the fragment's actual item count, not from the reply. For
        // example, 20 items shown plus 20 appended gives an offset of 40 for the next request.
        loadedCount = contentFragment.getProductCount();
    }


    public void setDrawerOpen(boolean open) {
        if (open) {
            mDlMainDrawer.openDrawer(Gravity.RIGHT);
        } else {
            mDlMainDrawer.closeDrawers();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The drawer is unlocked only while it is open, so an unlocked or locked-open mode
            // means it is showing, and Back closes it instead of leaving the screen.
            int lockMode = mDlMainDrawer.getDrawerLockMode(Gravity.RIGHT);
            if (lockMode == DrawerLayout.LOCK_MODE_UNLOCKED || lockMode == DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                setDrawerOpen(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void resetOffset() {
        loadedCount = 0;
    }

    public void clearAppliedFilters() {
        appliedFilters = new HashMap<String, String>();
    }

    public void clearPendingFilters() {
        pendingFilters = new HashMap<String, String>();
    }

    public void putPendingFilter(String key, String value) {
        // The null check is defensive: the shown code always sets pendingFilters to a new map,
        // never to null.
        if (pendingFilters != null) {
            if (TextUtils.isEmpty(value)) {
                pendingFilters.remove(key);
            } else {
                pendingFilters.put(key, value);
            }
        }
    }

    /**
     * Applies the pending filters if they differ from the applied ones.
     * Returns true when the applied filters changed.
     */
    public boolean filtersChanged() {
        // Example: applied {brand=a} with pending {brand=b} copies pending over and returns true;
        // pending {brand=a} returns false. An empty pending map clears applied and reports a
        // change only if applied had entries. filterActive is set to match whether pending has any
        // entries.
        boolean ret = true;
        if (ObjectUtil.isEmpty(pendingFilters)) {
            filterActive = false;
            if (ObjectUtil.isEmpty(appliedFilters)) {
                ret = false;
            } else {
                clearAppliedFilters();
                ret = true;
            }
        } else {
            filterActive = true;
            // When the sizes differ or nothing is applied yet, pending is copied over without
            // comparing values.
            if (ObjectUtil.isEmpty(appliedFilters) || pendingFilters.size() != appliedFilters.size()) {
                clearAppliedFilters();
                appliedFilters.putAll(pendingFilters);
                ret = true;
            } else {
                for (Map.Entry<String, String> entry : pendingFilters.entrySet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        if (key != null) {
                            String value = entry.getValue();
                            // With equal sizes, a single differing non-null value is enough to
                            // copy all of pending over and return true at once. If every value
                            // matches, the two maps hold the same entries.
                            if (value != null && !value.equals(appliedFilters.get(key))) {
                                clearAppliedFilters();
                                appliedFilters.putAll(pendingFilters);
                                return true;
                            }
                        }
                    }
                }
                ret = false;
            }
        }
        return ret;
    }
}
