/*
 * Binds a message-list row holder by creating a MyViewHolderBinder over the given source view and
 * returning it for later unbinding.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalMsgAdapter$MyViewHolder_ViewBinder implements ViewBinder<PersonalMsgAdapter.MyViewHolder> {
    @Override
    public Unbinder bind(Finder finder, PersonalMsgAdapter.MyViewHolder target, Object source) {
        return new MyViewHolderBinder<PersonalMsgAdapter.MyViewHolder>(target, finder, source);
    }
}
