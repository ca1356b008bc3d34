/*
 * Binds a SearchContentAdapter.MyViewHolder's views from source: the item root is cast to
 * LinearLayout and given a debouncing click listener that forwards to the holder's onClick, and
 * eight further views are looked up and cast to their field types. unbind nulls all nine fields,
 * removes the root's listener and clears the target, so a repeated call returns at once.
 */
package com.ixlelor.bluecollarloan.ui.search.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;

public class SearchItemViewHolderUnbinder<T extends SearchContentAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  /**
   * The holder's only clickable view, kept so unbind can remove its listener.
   */
  private View itemRootView;

  public SearchItemViewHolderUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw; the text names the field and method for that
    // error.
    view = finder.findRequiredView(source, R.id.mSearchItemRootView, "field 'mSearchItemRootView' and method 'onClick'");
    target.mSearchItemRootView = finder.castView(view, R.id.mSearchItemRootView, "field 'mSearchItemRootView'", LinearLayout.class);
    itemRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mIvProductImg = finder.findRequiredViewAsType(source, R.id.mIvProductImg, "field 'mIvProductImg'", ImageView.class);
    target.mIvProductLayer = finder.findRequiredViewAsType(source, R.id.mIvProductLayer, "field 'mIvProductLayer'", ImageView.class);
    target.mTvProductTitle = finder.findRequiredViewAsType(source, R.id.mTvProductTitle, "field 'mTvProductTitle'", TextView.class);
    target.mTvProductSubTitle = finder.findRequiredViewAsType(source, R.id.mTvProductSubTitle, "field 'mTvProductSubTitle'", TextView.class);
    target.mLlProductTagContainer = finder.findRequiredViewAsType(source, R.id.mLlProductTagContainer, "field 'mLlProductTagContainer'", LinearLayout.class);
    target.mTvPreUnit = finder.findRequiredViewAsType(source, R.id.mTvPreUnit, "field 'mTvPreUnit'", TextView.class);
    target.mTvMidPrice = finder.findRequiredViewAsType(source, R.id.mTvMidPrice, "field 'mTvMidPrice'", TextView.class);
    target.mTvEndSplitNum = finder.findRequiredViewAsType(source, R.id.mTvEndSplitNum, "field 'mTvEndSplitNum'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }
    target.mSearchItemRootView = null;
    target.mIvProductImg = null;
    target.mIvProductLayer = null;
    target.mTvProductTitle = null;
    target.mTvProductSubTitle = null;
    target.mLlProductTagContainer = null;
    target.mTvPreUnit = null;
    target.mTvMidPrice = null;
    target.mTvEndSplitNum = null;
    // The listener is cleared after the fields, so the row view stops calling the holder once
    // unbound.
    itemRootView.setOnClickListener(null);
    itemRootView = null;
    this.target = null;
  }
}
