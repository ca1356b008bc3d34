/*
 * Binds PwdSettingActivity: bind passes target, finder and source to a new
 * PwdSettingActivityBinder and returns it as the Unbinder.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PwdSettingActivity_ViewBinder implements ViewBinder<PwdSettingActivity> {
    @Override
    public Unbinder bind(Finder finder, PwdSettingActivity target, Object source) {
        return new PwdSettingActivityBinder<PwdSettingActivity>(target, finder, source);
    }
}
