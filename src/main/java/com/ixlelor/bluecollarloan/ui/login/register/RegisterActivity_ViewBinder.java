/*
 * Hooks RegisterActivity into ButterKnife's ViewBinder interface by handing each bind request to a
 * new RegisterActivityBinder, which is returned as the Unbinder.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegisterActivity_ViewBinder implements ViewBinder<RegisterActivity> {
    @Override
    public Unbinder bind(Finder finder, RegisterActivity activity, Object obj) {
        return new RegisterActivityBinder<>(activity, finder, obj);
    }
}
