/*
 * Wraps any adapter so the list shows header views, the wrapped items, footer views and, once a
 * load-more listener is set, one final status row, in that order of positions. A data observer on
 * the wrapper also hears the wrapped adapter through a position-shifting observer and recomputes
 * the row's state from the item count. When scrolling stops at the bottom, the list switches the
 * row to loading and asks the listener for more data. Callers move the row to pull-to-load, end,
 * failed or empty with the set* methods, and the wrapper reports no rows at all until a state has
 * been computed.
 */
package com.ixlelor.bluecollarloan.view.recyclerview;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.Destroyable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements Destroyable so an owner can detach the observer and scroll listener and drop the
 * load-more objects through destroySelf.
 */
public class CustomRecyclerView extends RecyclerView implements Destroyable {
    private static final String TAG = "CustomRecyclerView";

    /**
     * Row states passed to LoadMoreItem.onBindData; STATE_NONE also makes the wrapper report zero
     * rows.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PULL_TO_LOAD = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_END = 10;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NONE, STATE_END,STATE_PULL_TO_LOAD, STATE_LOADING, STATE_EMPTY, STATE_FAIL})
    public @interface State {

    }

    /**
     * Current row state, set by refreshState from item counts and by the public set* methods; the
     * scroll listener reads it and never loads at STATE_END.
     */
    @State
    private int mState = STATE_NONE;
    /**
     * Created on the first add; an entry's index becomes part of its header or footer view type,
     * so list order is on-screen order.
     */
    private volatile List<View> mHeaderViewList;
    private volatile List<View> mFooterViewList;
    /**
     * Content count at which the list counts as fully loaded; the default is effectively no limit,
     * so STATE_END then comes only from setEnd. Example: a limit of 20 with 20 wrapped items gives
     * STATE_END.
     */
    private int mMaxContentItemCount = Integer.MAX_VALUE;
    /**
     * Registered on the wrapper, so through HeaderOffsetObserver it also hears the wrapped
     * adapter's inserts, removals and full changes.
     */
    private final RecyclerView.AdapterDataObserver mCustomDataObserver = new CustomDataObserver();
    private OnScrollListener mOnScrollListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private LoadMoreItem mLoadMoreItem;

    public CustomRecyclerView(Context context) {
        super(context);
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    public void setVerticalLinearLayout() {
        RecyclerViewUtils.setVerticalLinearLayout(this);
    }

    public void setGridLayout(final int spanCount) {
        RecyclerViewUtils.setGridLayout(this, spanCount);
    }

    public void setStaggeredGridLayoutManager(final int spanCount) {
        RecyclerViewUtils.setStaggeredGridLayoutManager(this, spanCount);
    }

    /**
     * The wrapper reads the list live, but nothing here notifies the adapter, so a header added
     * after setAdapter appears only after the caller triggers a data-change notice.
     */
    public void addHeaderView(@NonNull View headerView) {
        if (mHeaderViewList == null) {
            mHeaderViewList = new LinkedList<>();
        }
        mHeaderViewList.add(headerView);
    }

    public void addFooterView(@NonNull View footerView) {
        if (mFooterViewList == null) {
            mFooterViewList = new LinkedList<>();
        }
        mFooterViewList.add(footerView);
    }

    /**
     * Returns false when no header was ever added or the view isn't in the list.
     */
    public boolean removeHeaderView(@NonNull View headerView) {
        if (mHeaderViewList == null) {
            return false;
        }
        return mHeaderViewList.remove(headerView);
    }

    public boolean removeFooterView(@NonNull View footerView) {
        if (mFooterViewList == null) {
            return false;
        }
        return mFooterViewList.remove(footerView);
    }

    public int getHeaderViewCount() {
        return mHeaderViewList == null ? 0 : mHeaderViewList.size();
    }

    public int getFooterViewCount() {
        return mFooterViewList == null ? 0 : mFooterViewList.size();
    }

    /**
     * Zero is allowed: then any non-empty content reaches the limit and refreshState gives
     * STATE_END; a negative value throws.
     */
    public void setMaxContentItemCount(int maxContentItemCount) {
        if (maxContentItemCount < 0) {
            throw new IllegalArgumentException("Max content item count can't small than 0 !");
        }
        mMaxContentItemCount = maxContentItemCount;
    }

    /**
     * Detaches the observer from the old adapter, wraps the new one unless it is already a
     * LoadMoreAdapter, then registers the observer, which also reaches the wrapped adapter through
     * the wrapper's register override.
     */
    @Override
    public void setAdapter(@NonNull Adapter adapter) {
        Adapter existingAdapter = getAdapter();
        if (existingAdapter != null && mCustomDataObserver != null) {
            existingAdapter.unregisterAdapterDataObserver(mCustomDataObserver);
        }
        // A LoadMoreAdapter already maps headers, footers and the status row, so wrapping it again
        // would add them twice.
        if (!(adapter instanceof LoadMoreAdapter)) {
            adapter = new LoadMoreAdapter(adapter);
        }
        super.setAdapter(adapter);
        if (mCustomDataObserver != null) {
            adapter.registerAdapterDataObserver(mCustomDataObserver);
            // Registering sends no notice, so without this direct call mState would stay
            // STATE_NONE and the wrapper would report zero rows.
            mCustomDataObserver.onChanged();
        }
    }

    /**
     * Derives the state from the wrapped item count: with a limit of 10, counts 0, 4 and 10 give
     * EMPTY, PULL_TO_LOAD and END; only a missing adapter gives NONE.
     */
    private void refreshState() {
        // The cast holds because setAdapter always installs a LoadMoreAdapter.
        LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
        if (adapter == null) {
            mState = STATE_NONE;
        } else {
            int count = adapter.getContentItemCount();
            if (count == 0) {
                mState = STATE_EMPTY;
            } else if (count < mMaxContentItemCount) {
                mState = STATE_PULL_TO_LOAD;
            } else if (count >= mMaxContentItemCount) {
                mState = STATE_END;
            }
            if (mLoadMoreItem != null) {
                // Redraws only the last position, the status row; CustomDataObserver has no
                // item-changed handler, so this notice doesn't call refreshState again.
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * The load-more item is read once here, so later apply*Text calls change this same instance.
     * The extra row changes the item count, so the adapter gives a full change notice at the end;
     * its observer runs refreshState, so the row appears with a proper state.
     */
    public void setOnLoadMoreListener(@NonNull final OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
        mLoadMoreItem = onLoadMoreListener.getLoadMoreItem();
        // On idle, the limit is checked first: reaching it exactly switches to END instead of
        // loading; otherwise a load starts once the last position, the status row, is on screen.
        mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Skipped at STATE_END and while the listener reports a request in flight, so one
                // idle stop at the bottom asks for at most one load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mState != STATE_END) {
                    LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) getAdapter();
                    if (loadMoreAdapter != null && mOnLoadMoreListener != null && !mOnLoadMoreListener.isOnRequestData()) {
                        if (loadMoreAdapter.getContentItemCount() == mMaxContentItemCount) {
                            setEnd();
                        } else {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // GridLayoutManager extends LinearLayoutManager, so grids also take
                            // this branch.
                            if (layoutManager instanceof LinearLayoutManager) {
                                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                                if (lastVisibleItemPosition >= recyclerView.getAdapter().getItemCount() - 1) {
                                    performLoadMore();
                                }
                            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)
                                        layoutManager;
                                // One slot per span, each filled with that span's last visible
                                // position.
                                int[] lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                                staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                                for (int position : lastVisiblePositions) {
                                    // The full-span load row can be the last in several spans:
                                    // one load is enough.
                                    if (position >= recyclerView.getAdapter().getItemCount() - 1) {
                                        performLoadMore();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        addOnScrollListener(mOnScrollListener);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        } else {
            // Without an adapter there is no row to redraw; refreshState only resets the state to
            // STATE_NONE.
            refreshState();
        }
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    /**
     * Sets LOADING before the callback, so a state the callback sets itself, such as setFail or
     * setEnd, is the one left showing.
     */
    private void performLoadMore() {
        if (mOnLoadMoreListener != null) {
            setLoading();
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Changes the shared item's text without redrawing, so it shows at the next bind of the row;
     * like the other apply*Text methods, it does nothing before setOnLoadMoreListener and returns
     * this for chaining.
     */
    public CustomRecyclerView applyLoadingText(CharSequence loadingText) {
        if (mLoadMoreItem != null) {
            mLoadMoreItem.setLoadingText(loadingText);
        }
        return this;
    }

    public CustomRecyclerView applyPullToLoadText(CharSequence pullToLoadText) {
        if (mLoadMoreItem != null) {
            mLoadMoreItem.setPullToLoadText(pullToLoadText);
        }
        return this;
    }

    public CustomRecyclerView applyEndText(CharSequence endText) {
        if (mLoadMoreItem != null) {
            mLoadMoreItem.setEndText(endText);
        }
        return this;
    }

    public CustomRecyclerView applyEmptyText(CharSequence emptyText) {
        if (mLoadMoreItem != null) {
            mLoadMoreItem.setEmptyText(emptyText);
        }
        return this;
    }

    public CustomRecyclerView applyFailText(CharSequence failText) {
        if (mLoadMoreItem != null) {
            mLoadMoreItem.setFailText(failText);
        }
        return this;
    }

    /**
     * Like the other set* methods, does nothing until both an adapter and a load-more item exist,
     * and redraws only the last position, which is then the status row.
     */
    public void setPullToLoad() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (mLoadMoreItem != null) {
                mState = STATE_PULL_TO_LOAD;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    public void setLoading() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (mLoadMoreItem != null) {
                mState = STATE_LOADING;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    public void setEnd() {
        setEnd(null);
    }

    /**
     * A non-null text replaces the stored end text for this and later binds; null keeps the
     * current one.
     */
    public void setEnd(CharSequence endText) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (mLoadMoreItem != null) {
                mState = STATE_END;
                if (endText != null) {
                    mLoadMoreItem.setEndText(endText);
                }
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * In this state, a tap on the status row calls onLoadMoreItemClickWhenFail.
     */
    public void setFail() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (mLoadMoreItem != null) {
                mState = STATE_FAIL;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    public void setEmpty() {
        setEmpty(null);
    }

    /**
     * mState changes even when content exists, but the list is redrawn only when the wrapped
     * adapter is empty; that full notice reruns refreshState, which gives STATE_EMPTY again for a
     * count of 0.
     */
    public void setEmpty(CharSequence emptyText) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (mLoadMoreItem != null) {
                mState = STATE_EMPTY;
                if (isContentEmpty()) {
                    if (emptyText != null) {
                        mLoadMoreItem.setEmptyText(emptyText);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean isContentEmpty() {
        LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
        return adapter != null && adapter.getContentItemCount() == 0;
    }

    /**
     * True only when the position-0 view is laid out and its top equals its top margin, meaning
     * the list is unscrolled; false while position 0 is off screen.
     */
    public boolean isOnTop() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        final View topChild = layoutManager.findViewByPosition(0);
        if (topChild != null) {
            ViewGroup.MarginLayoutParams topChildLp = (ViewGroup.MarginLayoutParams) topChild.getLayoutParams();
            if (topChildLp != null && topChildLp.topMargin == topChild.getTop()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estimates vertical scroll as if every row had the first visible row's height: position 3,
     * height 100, top -40 and margin 0 give 300 + 40 = 340. A layout manager that isn't a
     * LinearLayoutManager, or no view at that position, throws and yields 0.
     */
    public int getScollYDistance() {
        int position = 0;
        try{
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            position = layoutManager.findFirstVisibleItemPosition();
            View firstVisiableChildView = layoutManager.findViewByPosition(position);
            int itemHeight = firstVisiableChildView.getHeight();
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) firstVisiableChildView.getLayoutParams();
            position = (position) * itemHeight - firstVisiableChildView.getTop() + layoutParams.topMargin;
        }catch (Exception e){
            e.printStackTrace();
            position = 0;
        }
        return position;
    }

    /**
     * Undoes what setAdapter and setOnLoadMoreListener attached; with the listener and item
     * cleared, no more loads start and the wrapper stops counting a status row.
     */
    @Override
    public void destroySelf() {
        Adapter adapter = getAdapter();
        if (adapter != null && mCustomDataObserver != null) {
            adapter.unregisterAdapterDataObserver(mCustomDataObserver);
        }
        removeOnScrollListener(mOnScrollListener);
        mOnLoadMoreListener = null;
        mOnScrollListener = null;
        mLoadMoreItem = null;
        if (mHeaderViewList != null) {
            mHeaderViewList.clear();
        }
        if (mFooterViewList != null) {
            mFooterViewList.clear();
        }
    }

    /**
     * Header and footer view types are a large negative base minus the position, so each such row
     * gets its own type, and viewType / base == 1 tells the ranges apart: for a header, -100000000
     * - p divided by -100000000 is 1, while the footer and load-more bases give 3 and 7.
     */
    public class LoadMoreAdapter extends Adapter<ViewHolder> {
        public static final int HEADER_VIEW_TYPE = -100000000;
        public static final int FOOTER_VIEW_TYPE = -300000000;
        public static final int LOAD_MORE_VIEW_TYPE = -700000000;
        /**
         * Wrapped adapter; its positions are the wrapper's minus getHeaderViewCount().
         */
        public Adapter mAdapter;

        public LoadMoreAdapter(@NonNull Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // Each observer goes to both the wrapper and the wrapped adapter, whose positions reach
            // it shifted past the headers. Failures such as registering twice are logged instead
            // of thrown.
            try {
                super.registerAdapterDataObserver(observer);
                mAdapter.registerAdapterDataObserver(new HeaderOffsetObserver(observer));
            } catch (Exception e) {
                AppLogger.logError("registerAdapterDataObserver----->", "type_caught_exception", e);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            try {
                super.unregisterAdapterDataObserver(observer);
                mAdapter.unregisterAdapterDataObserver(new HeaderOffsetObserver(observer));
            } catch (Exception e) {
                AppLogger.logError("unregisterAdapterDataObserver----->", "type_caught_exception", e);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType / HEADER_VIEW_TYPE == 1) {
                // A header's list index equals its position, so type -100000002 gives index 2.
                return new NormalVH(mHeaderViewList.get(HEADER_VIEW_TYPE - viewType));
            } else if (viewType / FOOTER_VIEW_TYPE == 1) {
                // Recovers the position from the type, then subtracts headers and content: with 2
                // headers and 5 items, type -300000007 gives 7 - 2 - 5 = 0, the first footer.
                return new NormalVH(mFooterViewList.get(FOOTER_VIEW_TYPE - viewType - getHeaderViewCount() -
                        getContentItemCount()));
            } else if (viewType == LOAD_MORE_VIEW_TYPE) {
                return new LoadMoreVH();
            } else {
                // Any other type came from the wrapped adapter's getItemViewType.
                return mAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer views come ready from the lists, so binding them does nothing.
            if (isHeaderItemPosition(position)) {
                ((NormalVH) holder).onBindViewHolder();
            } else if (isFooterItemPosition(position)) {
                ((NormalVH) holder).onBindViewHolder();
            } else if (isLoadMoreItemPosition(position)) {
                // The status row must span the full width: in a staggered grid its own params get
                // full span; in a grid, a lookup installed on each bind gives the full span count
                // to every negative view type, which covers headers, footers, this row and any
                // negative wrapped type.
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)
                                    layoutParams;
                            params.setFullSpan(true);
                        }
                    } else if (layoutManager instanceof GridLayoutManager) {
                        final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return getAdapter().getItemViewType(position) < 0 ? gridLayoutManager.getSpanCount
                                        () : 1;
                            }
                        });
                    }
                    if (holder instanceof LoadMoreVH) {
                        ((LoadMoreVH) holder).onBindViewHolder();
                    }
                }
            } else {
                // Anything left is content, shifted back past the headers.
                mAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
            }
        }

        private boolean isLoadMoreItemPosition(int position) {
            // Without a load-more item there is no status row, and the last position belongs to a
            // footer or to content.
            return mLoadMoreItem != null && position == getItemCount() - 1;
        }

        private boolean isHeaderItemPosition(int position) {
            int headerCount = getHeaderViewCount();
            return headerCount != 0 && position < headerCount;
        }

        private boolean isFooterItemPosition(int position) {
            int footCount = getFooterViewCount();
            // Footer positions run from headers + content up to, not including, headers + content
            // + footers.
            return footCount != 0 && position < getHeaderViewCount() + getContentItemCount() + footCount
                    && position >= getHeaderViewCount() + getContentItemCount();
        }

        private int getContentItemCount() {
            return mAdapter != null ? mAdapter.getItemCount() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderItemPosition(position)) {
                return HEADER_VIEW_TYPE - position;
            } else if (isFooterItemPosition(position)) {
                return FOOTER_VIEW_TYPE - position;
            } else if (isLoadMoreItemPosition(position)) {
                return LOAD_MORE_VIEW_TYPE;
            }
            return mAdapter.getItemViewType(position - getHeaderViewCount());
        }

        @Override
        public int getItemCount() {
            // Zero rows until refreshState has set a state, so RecyclerView shows nothing before
            // setAdapter runs the observer.
            if (mState == STATE_NONE) {
                return 0;
            }
            if (mLoadMoreItem == null) {
                return getContentItemCount() + getHeaderViewCount() + getFooterViewCount();
            } else {
                // One extra position for the status row.
                return getContentItemCount() + getHeaderViewCount() + getFooterViewCount() + 1;
            }
        }

        /**
         * Hands the wrapped adapter's notices to an observer at the wrapper's positions. Equal to
         * another one for the same observer, so it can be unregistered.
         */
        private class HeaderOffsetObserver extends AdapterDataObserver {
            private final AdapterDataObserver mObserver;

            HeaderOffsetObserver(AdapterDataObserver observer) {
                mObserver = observer;
            }

            @Override
            public void onChanged() {
                mObserver.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // With 2 headers, a change at wrapped position 0 reaches the observer as position
                // 2.
                mObserver.onItemRangeChanged(positionStart + getHeaderViewCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mObserver.onItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mObserver.onItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mObserver.onItemRangeMoved(fromPosition + getHeaderViewCount(), toPosition + getHeaderViewCount(), itemCount);
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof HeaderOffsetObserver && ((HeaderOffsetObserver) o).mObserver == mObserver;
            }

            @Override
            public int hashCode() {
                return mObserver.hashCode();
            }
        }

        /**
         * Holds a header or footer view as given; binding has nothing to do.
         */
        private class NormalVH extends ViewHolder {

            public NormalVH(View itemView) {
                super(itemView);
            }

            public void onBindViewHolder() {
            }
        }

        private class LoadMoreVH extends ViewHolder {

            /**
             * Creates the row's view through the load-more item, falling back to a blank View when
             * no item is set.
             */
            public LoadMoreVH() {
                super(mLoadMoreItem == null ? new View(getContext()) : mLoadMoreItem.onCreateView
                        (CustomRecyclerView.this));
            }

            public LoadMoreVH(View itemView) {
                super(itemView);
            }

            public void onBindViewHolder() {
                // Draws nothing while the state is NONE; the click listener is attached at every
                // bind but acts only in STATE_FAIL.
                if (mState != STATE_NONE && mLoadMoreItem != null) {
                    mLoadMoreItem.onBindData(itemView, mState);
                    itemView.setOnClickListener(innerListener);
                }
            }

            View.OnClickListener innerListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mState == STATE_FAIL && mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMoreItemClickWhenFail();
                    }
                }
            };
        }
    }

    /**
     * Reruns refreshState only on notices that can change the item count; item-changed and moved
     * notices leave the state as it is.
     */
    private class CustomDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            refreshState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshState();
        }
    }
}
