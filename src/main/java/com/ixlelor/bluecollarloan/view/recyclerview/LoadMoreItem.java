/*
 * Base for the list's status row: a subclass creates the row view and draws it for each state,
 * while this class stores optional per-state texts and a minimum height the subclass can read. A
 * null text means the subclass uses its own default.
 */
package com.ixlelor.bluecollarloan.view.recyclerview;

import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreItem {
    /**
     * Minimum height of the row; DefaultLoadMoreItem treats it as dp and applies it only when the
     * end text is empty.
     */
    protected int mMinRootViewHeight=60;
    protected static final CharSequence DEFAULT_PULL_TO_LOAD_TEXT = "上拉加载更多";
    protected static final CharSequence DEFAULT_LOADING_TEXT = "加载中";
    protected static final CharSequence DEFAULT_END_TEXT = "已全部加载";
    protected static final CharSequence DEFAULT_EMPTY_TEXT = "暂无数据";
    protected static final CharSequence DEFAULT_FAIL_TEXT = "点击重新加载";
    protected CharSequence mEmptyText;
    protected CharSequence mFailText;
    protected CharSequence mPullToLoadText;
    protected CharSequence mLoadingText;
    protected CharSequence mEndText;


    public abstract View onCreateView(ViewGroup parent);

    public abstract void onBindData(View loadMoreView, int state);

    /**
     * Each setter returns this cast to the caller's chosen subtype so calls can chain; a T that
     * doesn't match the object fails with ClassCastException at the call site.
     */
    public <T extends LoadMoreItem> T setPullToLoadText(CharSequence mPullToLoadText) {
        this.mPullToLoadText = mPullToLoadText;
        return (T) this;
    }

    public <T extends LoadMoreItem> T setLoadingText(CharSequence loadingText) {
        this.mLoadingText = loadingText;
        return (T) this;
    }

    public <T extends LoadMoreItem> T setEndText(CharSequence endText) {
        this.mEndText = endText;
        return (T) this;
    }

    public <T extends LoadMoreItem> T setEmptyText(CharSequence emptyText) {
        this.mEmptyText = emptyText;
        return (T) this;
    }

    public <T extends LoadMoreItem> T setFailText(CharSequence mFailText) {
        this.mFailText = mFailText;
        return (T) this;
    }

    public <T extends LoadMoreItem> T setMinRootViewHeight(int rootViewMinHeight) {
        this.mMinRootViewHeight = rootViewMinHeight;
        return (T) this;
    }
}
