/*
 * ButterKnife calls this to bind a ShoppingFragment; the new unbinder binds in its constructor,
 * and unbinding goes through the returned object.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShoppingFragment_ViewBinder implements ViewBinder<ShoppingFragment> {
    @Override
    public Unbinder bind(Finder finder, ShoppingFragment target, Object source) {
        return new ShoppingFragmentUnbinder<ShoppingFragment>(target, finder, source);
    }
}
