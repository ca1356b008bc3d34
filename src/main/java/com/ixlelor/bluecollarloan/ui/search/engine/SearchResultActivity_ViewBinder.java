/*
 * Binding a SearchResultActivity creates a SearchResultActivityUnbinder, whose constructor
 * performs the view lookups; the unbinder is returned so the caller can undo the binding later.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchResultActivity_ViewBinder implements ViewBinder<SearchResultActivity> {
  @Override public Unbinder bind(Finder finder, final SearchResultActivity target, Object source) {
    return new SearchResultActivityUnbinder<>(target, finder, source);
  }
}
