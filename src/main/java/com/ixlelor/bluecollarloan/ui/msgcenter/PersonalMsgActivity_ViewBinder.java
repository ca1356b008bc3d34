/*
 * Binds a PersonalMsgActivity by creating a PersonalMsgActivityBinder, which is returned so the
 * caller can unbind it later.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalMsgActivity_ViewBinder implements ViewBinder<PersonalMsgActivity> {
    @Override
    public Unbinder bind(Finder finder, PersonalMsgActivity target, Object source) {
        return new PersonalMsgActivityBinder<PersonalMsgActivity>(target, finder, source);
    }
}
