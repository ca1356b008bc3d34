/*
 * Binds the three views of SearchResultActivity by id when the object is constructed, using
 * required lookups whose messages name the field being bound. unbind clears those fields and drops
 * the activity reference, and calls after the first return at once because target is then null.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;

public class SearchResultActivityUnbinder<T extends SearchResultActivity> implements Unbinder {
  protected T target;

  public SearchResultActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mFlSearchContentContainer = finder.findRequiredViewAsType(source, R.id
            .mFlSearchContentContainer, "field 'mFlSearchContentContainer'", FrameLayout.class);
    target.mFlSearchFilterContainer = finder.findRequiredViewAsType(source, R.id
            .mFlSearchFilterContainer, "field 'mFlSearchFilterContainer'", FrameLayout.class);
    target.mDlMainDrawer = finder.findRequiredViewAsType(source, R.id.mDlMainDrawer, "field 'mDlMainDrawer'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }
    target.mFlSearchContentContainer = null;
    target.mFlSearchFilterContainer = null;
    target.mDlMainDrawer = null;
    this.target = null;
  }

}
