/*
 * Tells Butter Knife how to bind SearchContentAdapter.MyViewHolder: bind passes the finder, holder
 * and source view to SearchItemViewHolderUnbinder and returns it as the Unbinder.
 */
package com.ixlelor.bluecollarloan.ui.search.result;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchContentAdapter$MyViewHolder_ViewBinder implements ViewBinder<SearchContentAdapter.MyViewHolder> {
    @Override
    public Unbinder bind(Finder finder, SearchContentAdapter.MyViewHolder target, Object source) {
        return new SearchItemViewHolderUnbinder<>(target, finder, source);
    }
}
