/*
 * Connects SearchContentFragment's view fields and click handling to a view tree found through a
 * ButterKnife Finder. The constructor looks up each required id in source, casts it to the field's
 * type and stores it on the target; for the nine clickable ids it also keeps the view and installs
 * a DebouncingOnClickListener that forwards to target.onClick. unbind reverses this: it nulls each
 * field it assigned, removes the nine listeners and drops the target, after which a second call
 * returns at once.
 */
package com.ixlelor.bluecollarloan.ui.search.result;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;

public class SearchContentFragmentUnbinder<T extends SearchContentFragment> implements Unbinder {
  /**
   * Fragment being bound; null after unbind, which makes a repeated unbind return early.
   */
  protected T target;

  private View returnClickView;
  private View searchClickView;
  private View priceClickView;
  private View goCashClickView;
  private View defaultClickView;
  private View salesClickView;
  private View filterEmptyView;

  private View filterClickView;
  private View backTopView;

  public SearchContentFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws when source has no view with the id, and the text names the field
    // and method for that error; castView then checks the type.
    view = finder.findRequiredView(source, R.id.mIvReturnClick, "field 'mIvReturnClick' and method 'onClick'");
    target.mIvReturnClick = finder.castView(view, R.id.mIvReturnClick, "field 'mIvReturnClick'", ImageView.class);
    returnClickView = view;
    // ButterKnife's debouncing listener ignores a click that arrives while a previous debounced
    // click is still pending, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvSearchClick, "field 'mTvSearchClick' and method 'onClick'");
    target.mTvSearchClick = finder.castView(view, R.id.mTvSearchClick, "field 'mTvSearchClick'", TextView.class);
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views without a click handler use findRequiredViewAsType, which looks up and casts in one
    // call.
    target.mRlSearchHeader = finder.findRequiredViewAsType(source, R.id.mRlSearchHeader, "field 'mRlSearchHeader'", RelativeLayout.class);
    // Field mTvPrice is bound to the id mTvMidPrice.
    target.mTvPrice = finder.findRequiredViewAsType(source, R.id.mTvMidPrice, "field 'mTvPrice'", TextView.class);
    view = finder.findRequiredView(source, R.id.mRlPriceClick, "field 'mRlPriceClick' and method 'onClick'");
    target.mRlPriceClick = finder.castView(view, R.id.mRlPriceClick, "field 'mRlPriceClick'", RelativeLayout.class);
    priceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTvFilter = finder.findRequiredViewAsType(source, R.id.mTvFilter, "field 'mTvFilter'", TextView.class);
    target.mRlHeaderContainer = finder.findRequiredViewAsType(source, R.id.mRlHeaderContainer, "field 'mRlHeaderContainer'", RelativeLayout.class);
    // Plain View field, so no cast type is given.
    target.mSearchStatusBarBg = finder.findRequiredView(source, R.id.mSearchContentStatusBarBg, "field 'mSearchStatusBarBg'");
    view = finder.findRequiredView(source, R.id.mBtnGoCashClick, "field 'mBtnGoCashClick' and method 'onClick'");
    target.mBtnGoCashClick = finder.castView(view, R.id.mBtnGoCashClick, "field 'mBtnGoCashClick'", Button.class);
    goCashClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLlContentEmpty = finder.findRequiredViewAsType(source, R.id.mLlContentEmpty, "field 'mLlContentEmpty'", LinearLayout.class);
    target.mTvCashTip1 = finder.findRequiredViewAsType(source, R.id.mTvCashTip1, "field 'mTvCashTip1'", TextView.class);
    target.mTvCashTip2 = finder.findRequiredViewAsType(source, R.id.mTvCashTip2, "field 'mTvCashTip2'", TextView.class);
    target.mLlSortTabsContainer = finder.findRequiredViewAsType(source, R.id.mLlSortTabsContainer, "field 'mLlSortTabsContainer'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.mTvDefaultClick, "field 'mTvDefaultClick' and method 'onClick'");
    target.mTvDefaultClick = finder.castView(view, R.id.mTvDefaultClick, "field 'mTvDefaultClick'", TextView.class);
    defaultClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvSalesClick, "field 'mTvSalesClick' and method 'onClick'");
    target.mTvSalesClick = finder.castView(view, R.id.mTvSalesClick, "field 'mTvSalesClick'", TextView.class);
    salesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.mRlFilterEmpty, "field 'mRlFilterEmpty' and method 'onClick'");
    target.mRlFilterEmpty = finder.castView(view, R.id.mRlFilterEmpty, "field 'mRlFilterEmpty'", RelativeLayout.class);
    filterEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.mRlFilterClick, "field 'mRlFilterClick' and method 'onClick'");
    target.mRlFilterClick = finder.castView(view, R.id.mRlFilterClick, "field 'mRlFilterClick'", RelativeLayout.class);
    filterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mIvPriceIcon = finder.findRequiredViewAsType(source, R.id.mIvPriceIcon, "field 'mIvPriceIcon'", ImageView.class);
    view = finder.findRequiredView(source, R.id.mIvBackTop, "field 'mIvBackTop' and method 'onClick'");
    target.mIvBackTop = finder.castView(view, R.id.mIvBackTop, "field 'mIvBackTop'", ImageView.class);
    backTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTvSearchBigTitle = finder.findRequiredViewAsType(source, R.id.mTvSearchBigTitle, "field 'mTvSearchBigTitle'", TextView.class);
    target.mIvHeaderGlass = finder.findRequiredViewAsType(source, R.id.mIvHeaderGlass, "field 'mIvHeaderGlass'", ImageView.class);
    target.mRvProductList = finder.findRequiredViewAsType(source, R.id.mRvProductList, "field 'mRvProductList'", CustomRecyclerView.class);
  }

  @Override
  public void unbind() {
    // A second unbind returns here, since target is cleared at the end of the first.
    T target = this.target;
    if (target == null) {
      return;
    }
    // Nulling the fields lets the fragment's null checks, such as in setFilterSelected, see the
    // unbound state.
    target.mIvReturnClick = null;
    target.mTvSearchClick = null;
    target.mRlSearchHeader = null;
    target.mTvPrice = null;
    target.mRlPriceClick = null;
    target.mTvFilter = null;
    target.mRlHeaderContainer = null;
    target.mSearchStatusBarBg = null;
    target.mBtnGoCashClick = null;
    target.mLlContentEmpty = null;
    target.mTvCashTip1 = null;
    target.mTvCashTip2 = null;
    target.mLlSortTabsContainer = null;
    target.mTvDefaultClick = null;
    target.mTvSalesClick = null;
    target.mRlFilterEmpty = null;
    target.mRlFilterClick = null;
    target.mIvPriceIcon = null;
    target.mIvBackTop = null;
    target.mTvSearchBigTitle = null;
    target.mIvHeaderGlass = null;
    target.mRvProductList = null;
    // Listeners are removed before the references are dropped, so these views stop calling into
    // the fragment; the constructor assigned all nine, so none is null here.
    returnClickView.setOnClickListener(null);
    returnClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    priceClickView.setOnClickListener(null);
    priceClickView = null;
    goCashClickView.setOnClickListener(null);
    goCashClickView = null;
    defaultClickView.setOnClickListener(null);
    defaultClickView = null;
    salesClickView.setOnClickListener(null);
    salesClickView = null;
    filterEmptyView.setOnClickListener(null);
    filterEmptyView = null;
    filterClickView.setOnClickListener(null);
    filterClickView = null;
    backTopView.setOnClickListener(null);
    backTopView = null;
    // Cleared last so the early return guards any later call.
    this.target = null;
  }
}
