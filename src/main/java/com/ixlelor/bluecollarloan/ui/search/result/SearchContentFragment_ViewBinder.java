/*
 * Returns a SearchContentFragmentUnbinder, whose constructor does all field binding and click
 * wiring and which the caller later uses to unbind.
 */
package com.ixlelor.bluecollarloan.ui.search.result;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchContentFragment_ViewBinder implements ViewBinder<SearchContentFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchContentFragment target, Object source) {
    return new SearchContentFragmentUnbinder<>(target, finder, source);
  }
}
