/*
 * Binds a ProductCategoryFragment: each bind call builds a new unbinder, which performs all the
 * view lookups immediately.
 */
package com.ixlelor.bluecollarloan.ui.category;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProductCategoryFragment_ViewBinder implements ViewBinder<ProductCategoryFragment> {
    @Override
    public Unbinder bind(Finder finder, ProductCategoryFragment target, Object source) {
        return new ProductCategoryFragmentUnbinder(target, finder, source);
    }
}
