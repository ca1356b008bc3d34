/*
 * Draws the default status row: it inflates a layout holding a loading container with a progress
 * bar and label, plus a description text. On each bind it shows one of the two for the given
 * state, using the text set through the base setters or, when that is null, the class default.
 */
package com.ixlelor.bluecollarloan.view.recyclerview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;

public class DefaultLoadMoreItem extends LoadMoreItem {
    /**
     * View references looked up again on every bind from the view passed in, so they point at the
     * most recently bound row.
     */
    private RelativeLayout mRlRootView;
    private LinearLayout mLlLoadingContainer;
    private ProgressBar mProgressBar;
    private TextView mTvLoading;
    private TextView mTvDesc;

    @Override
    public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recyclerview_load_more, parent,
                false);
    }

    @Override
    public void onBindData(View loadMoreView, int state) {
        // A null view is ignored, and a state matching no branch, such as STATE_NONE, leaves the
        // views as they were.
        if (loadMoreView != null) {
            mRlRootView = (RelativeLayout) loadMoreView.findViewById(R.id.mRlRootView);
            mLlLoadingContainer = (LinearLayout) loadMoreView.findViewById(R.id.mLlLoadingContainer);
            mProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.mProgressBar);
            mTvLoading = (TextView) loadMoreView.findViewById(R.id.mTvLoading);
            mTvDesc = (TextView) loadMoreView.findViewById(R.id.mTvDesc);
            // Each branch prefers the text set on the item and falls back to the default when it
            // is null.
            if (state == CustomRecyclerView.STATE_LOADING) {
                if (mLoadingText == null) {
                    showLoading(DEFAULT_LOADING_TEXT);
                } else {
                    showLoading(mLoadingText);
                }
            } else if (state == CustomRecyclerView.STATE_PULL_TO_LOAD) {
                if (mPullToLoadText == null) {
                    showPullToLoad(DEFAULT_PULL_TO_LOAD_TEXT);
                } else {
                    showPullToLoad(mPullToLoadText);
                }
            } else if (state == CustomRecyclerView.STATE_END) {
                if (mEndText == null) {
                    showEnd(DEFAULT_END_TEXT);
                } else {
                    showEnd(mEndText);
                }
            } else if (state == CustomRecyclerView.STATE_EMPTY) {
                if (mEmptyText == null) {
                    showEmpty(DEFAULT_EMPTY_TEXT);
                } else {
                    showEmpty(mEmptyText);
                }
            } else if (state == CustomRecyclerView.STATE_FAIL) {
                if (mFailText == null) {
                    showFail(DEFAULT_FAIL_TEXT);
                } else {
                    showFail(mFailText);
                }
            }
        }
    }

    /**
     * null keeps the previous description text, though the callers above always pass a text or its
     * default.
     */
    private void showFail(CharSequence failText) {
        mLlLoadingContainer.setVisibility(View.GONE);
        mTvDesc.setVisibility(View.VISIBLE);
        if (failText != null) {
            mTvDesc.setText(failText);
        }
    }

    private void showPullToLoad(CharSequence pullToLoadText) {
        mLlLoadingContainer.setVisibility(View.GONE);
        mTvDesc.setVisibility(View.VISIBLE);
        if (pullToLoadText != null) {
            mTvDesc.setText(pullToLoadText);
        }
    }

    /**
     * An empty loading text hides the label, leaving only the progress bar.
     */
    private void showLoading(CharSequence loadingText) {
        mLlLoadingContainer.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.GONE);
        if (TextUtils.isEmpty(loadingText)) {
            mTvLoading.setVisibility(View.GONE);
        } else {
            mTvLoading.setVisibility(View.VISIBLE);
            mTvLoading.setText(loadingText);
        }
    }

    private void showEmpty(CharSequence emptyText) {
        mLlLoadingContainer.setVisibility(View.GONE);
        mTvDesc.setVisibility(View.VISIBLE);
        if (emptyText != null) {
            mTvDesc.setText(emptyText);
        }
    }

    /**
     * A non-empty end text is shown; an empty one hides the description, and the root then keeps a
     * minimum height of mMinRootViewHeight dp.
     */
    private void showEnd(CharSequence endText) {
        mLlLoadingContainer.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(endText)){
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(endText);
        }else {
            //动态设置高度
            mRlRootView.setMinimumHeight(ScreenUtils.dp2px(mRlRootView.getContext(),mMinRootViewHeight));
            mTvDesc.setVisibility(View.GONE);
        }
    }
}
