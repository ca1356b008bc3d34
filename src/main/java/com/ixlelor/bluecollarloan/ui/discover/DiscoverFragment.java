/*
 * Shows a pull-to-refresh list of hot events and reveals them one page at a time. The first load
 * may be answered from cache, while other reloads bypass it; they start from pull-down, the error
 * view's retry, a failed load-more item, or scrollListToTop, which scrolls up and starts the
 * header refresh. Session changes and forced RefreshNotifier notifies call scrollListToTop, or
 * defer it to onResume through pendingRefresh while the fragment is detached. The full result is
 * kept in events, and the adapter holds a growing prefix of it.
 */
package com.ixlelor.bluecollarloan.ui.discover;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.BaseFragment;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.DestroyUtils;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.ptrheader.ClassicHeader;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;
import com.ixlelor.bluecollarloan.view.recyclerview.DefaultLoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.LoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.OnLoadMoreListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment implements UserSession.SessionListener,
        RefreshNotifier.Listener, HotEventsAdapter.OnItemClickListener, LoadingListener {

    private HotEventsAdapter adapter;
    private PtrFrameLayout ptrLayout;
    private LoadingHelper loadingHelper;
    private CustomRecyclerView recyclerView;
    private RelativeLayout emptyContainer;
    /**
     * events is the full list from the last successful load; visibleEvents is the prefix handed to
     * the adapter, which load-more extends in place.
     */
    private List<HotEvent> events, visibleEvents;
    private View rootView, statusBarView;
    private HomeActivity homeActivity;
    /**
     * Also the number of events each load-more reveals.
     */
    private final int pageSize = 5;
    /**
     * Set when a refresh or session change arrives while the fragment is detached; onResume clears
     * it and runs scrollListToTop.
     */
    private boolean pendingRefresh = false;
    /**
     * True from a load-more trigger until its delayed reveal runs, and reported to the list
     * through isOnRequestData.
     */
    private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so its list, adapter and listeners
        // are built only once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_discover, container, false);
            bindViews();
            setupViews();
        }
        ViewGroup parent = ((ViewGroup) rootView.getParent());
        // A view can have only one parent, so the cached root is removed from its old container
        // before being returned for reuse.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException for any host other than HomeActivity, and onResume
        // relies on this field.
        homeActivity = (HomeActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isHostActive()){
            StatusBarUtils.setDarkIcon(homeActivity, true);
            if (homeActivity.pageConfig != null) {
                homeActivity.pageConfig.setStatusBarColor(Color.BLACK);
            }
            // Replays a refresh request that arrived while the fragment was detached.
            if (pendingRefresh) {
                pendingRefresh = false;
                scrollListToTop();
            }
        }
    }

    private void bindViews() {
        ptrLayout = (PtrFrameLayout) rootView.findViewById(R.id.mPtrLayout);
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.mRvEventsMsgList);
        loadingHelper = (LoadingHelper) rootView.findViewById(R.id.mLoaderHot);
        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.mRlEmptyContainer);
        statusBarView = rootView.findViewById(R.id.mVDiscoverStatusBar);
    }

    private void setupViews() {
        if(isHostActive()){
            if(StatusBarUtils.isKitKatOrLater()){
                final ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
                params.height = ((BaseActivity)mActivity).getStatusBarHeight();
                statusBarView.setLayoutParams(params);
            }
            loadingHelper.setListener(this);
            recyclerView.setVerticalLinearLayout();
            // The loading view stays until the first load answers, and scrollListToTop returns
            // early while it shows.
            loadingHelper.showLoading();
            initPullToRefresh();
            UserSession.getInstance().addListener(this);
            RefreshNotifier.getInstance().addListener(this);
            loadEvents(UseCacheType.USE_IF_EXIST);
        }

    }

    public void scrollListToTop() {
        // Posted to the main handler, so the view work runs on the main thread whichever thread
        // calls this.
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skips when the views or header are not ready, while the first load's loader
                // still shows, or when a refresh is already running.
                if(recyclerView == null || ptrLayout == null || ptrLayout.getHeaderView() == null){
                    return;
                }
                if (loadingHelper.isLoading()) {
                    return;
                }
                if (!ptrLayout.isRefreshing()) {
                    emptyContainer.setVisibility(View.GONE);
                    if (!ObjectUtil.isEmpty(events)) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager != null && manager instanceof LinearLayoutManager) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                            // If the list is two or more items down, it first jumps to item 1 so
                            // the smooth scroll covers only one item. For example, a first visible
                            // item of 7 jumps to 1 and glides to 0, 1 glides straight to 0, and
                            // NO_POSITION skips scrolling.
                            if (firstItemPosition >= 2) {
                                recyclerView.scrollToPosition(1);
                                recyclerView.smoothScrollToPosition(0);
                            } else if (firstItemPosition != RecyclerView.NO_POSITION) {
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }
                    }

                    // Starts the header refresh at once with an 800 ms animation; this fires
                    // onRefreshBegin, which reloads from the network.
                    ptrLayout.autoRefresh(true, 800);
                }
            }
        });
    }

    private void initPullToRefresh() {
        PtrLocalDisplay.init(mActivity);
        ClassicHeader header = new ClassicHeader(mActivity);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header closes after a fixed 1200 ms whether or not the request has answered,
                // and the list updates whenever onSuccess arrives.
                onRetryClick();
                ptrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.refreshComplete();
                    }
                }, 1200);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canDo = false;
                try {
                    // Pull-down is only allowed while the list is at its top, and any exception
                    // from that check counts as not allowed.
                    if (recyclerView != null && recyclerView.isOnTop()) {
                        canDo = true;
                    }
                } catch (Exception e) {
                }
                return canDo;
            }

        });
    }

    @Override
    public void onRetryClick() {
        loadEvents(UseCacheType.DO_NOT);
    }

    private void loadEvents(UseCacheType type) {
        new HotEventsRequest().setUseCacheType(type).doScene(new NetCallBack() {
            @Override
            public void onFailed(int errorCode, String errorMsg, NetSceneBase scene) {
                // With nothing shown yet, the error view replaces the list; with events already
                // shown, the list stays and the message is toasted.
                if (ObjectUtil.isEmpty(events)) {
                    loadingHelper.showErrorInfo(errorMsg, errorCode);
                } else {
                    loadingHelper.hide();
                    toastShort(errorMsg);
                }
            }

            @Override
            public void onSuccess(JsonResolver results, NetSceneBase scene) {
                loadingHelper.hide();
                // The request was built with HotEvent.class, so the resolver is a HotEvent
                // envelope whose items are the parsed events.
                events = ((HotEvent) results).items;
                // A result flagged skipSession starts an immediate uncached reload, and the list
                // is still refreshed from this result below.
                if (results.skipSession) {
                    loadEvents(UseCacheType.DO_NOT);
                } else {
                    // This fragment is itself a listener; its onRefresh ignores this false notify.
                    RefreshNotifier.notifyRefresh(false);
                }
                refreshList();
            }
        });
    }

    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // With no events, the adapter, if present, is given the empty or null list and the empty
        // view is shown.
        if (ObjectUtil.isEmpty(events)) {
            if (adapter != null) {
                adapter.setData(events);
            }
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            // Each refresh starts back at the first page. With 12 events, visibleEvents is a copy
            // of items 0-4, so later inserts do not write through the subList view into events.
            if (events.size() >= pageSize) {
                visibleEvents = new ArrayList<HotEvent>(events.subList(0, pageSize));
            } else {
                visibleEvents = events;
            }
            // The listener is created only once and reads the fields when called, so it sees the
            // events of later loads.
            if(recyclerView.getOnLoadMoreListener()==null){
                recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public boolean isOnRequestData() {
                        return loadingMore;
                    }

                    @NonNull
                    @Override
                    public LoadMoreItem getLoadMoreItem() {
                        return new DefaultLoadMoreItem().setEndText("").setEmptyText("").setMinRootViewHeight(13);
                    }

                    @Override
                    public void onLoadMore() {
                        loadingMore = true;
                        // The next page is revealed from events already held after a 1000 ms
                        // delay; nothing new is requested from the network.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ((recyclerView != null && adapter != null) && events != null) {
                                    int length = events.size();
                                    int count = adapter.getItemCount();
                                    // With 12 events, count 5 becomes 10 and items 5-9 are added.
                                    // Next, count 10 becomes 15, capped to length 12, adding items
                                    // 10-11; after that, length equals count and nothing is added.
                                    if (length > count) {
                                        count += pageSize;
                                        length = count > length ? length : count;
                                        for (int i = count - pageSize; i < length; i++) {
                                            adapter.addItem(i, events.get(i));
                                        }
                                        // addItem does not notify, so one full notify follows the
                                        // inserts.
                                        adapter.notifyDataSetChanged();
                                    }
                                    loadingMore = false;
                                }
                            }
                        }, 1000);
                    }

                    @Override
                    public void onLoadMoreItemClickWhenFail() {
                        onRetryClick();
                    }
                });
            }

            // The list is given the total event count while the adapter holds only the revealed
            // prefix.
            recyclerView.setMaxContentItemCount(events.size());
            if (adapter == null) {
                adapter = new HotEventsAdapter(visibleEvents);
                adapter.setItemClickListener(this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(visibleEvents);
            }
        }
    }

    @Override
    public void onItemClick(int position, HotEvent item) {
        if (item != null) {
            if (adapter != null && !item.isExpired) {
                if (!TextUtils.isEmpty(item.url)) {
                    startWebView(item.url);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        UserSession.getInstance().removeListener(this);
        RefreshNotifier.getInstance().removeListener(this);
        DestroyUtils.destroy(adapter, recyclerView);
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshNotifier notifier) {
        // Only a notify that asks for a refresh reloads. The notify(false) this fragment sends
        // after each load only clears the tab's dot; reloading on it would loop without end.
        if (!notifier.isForceRefresh()) {
            return;
        }
        if(isDetached()){
            pendingRefresh = true;
        }else{
            scrollListToTop();
        }
    }

    @Override
    public void onSessionChanged(UserSession session) {
        // Unlike onRefresh, any session change reloads, with no force check.
        if(isDetached()){
            pendingRefresh = true;
        }else{
            scrollListToTop();
        }
    }
}
