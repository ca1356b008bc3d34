/*
 * Fills the five view fields of a message-list row holder from its item view and clears them again
 * on unbind. It sets no listeners; the holder attaches its own click handlers after binding. Each
 * lookup is required, so a row layout missing one of these ids, or holding a different view type,
 * fails at construction.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;

public class MyViewHolderBinder<T extends PersonalMsgAdapter.MyViewHolder> implements Unbinder {
    protected T target;

    public MyViewHolderBinder(T target, Finder finder, Object source) {
        this.target = target;

        target.mTvMsgTime = finder.findRequiredViewAsType(source, R.id.mTvMsgTime, "field 'mTvMsgTime'", TextView.class);
        target.mTvMsgTitle = finder.findRequiredViewAsType(source, R.id.mTvMsgTitle, "field 'mTvMsgTitle'", TextView.class);
        target.mIvMsgPic = finder.findRequiredViewAsType(source, R.id.mIvMsgPic, "field 'mIvMsgPic'", ImageView.class);
        target.mTvMsgDes = finder.findRequiredViewAsType(source, R.id.mTvMsgDes, "field 'mTvMsgDes'", TextView.class);
        target.mLlMsgContainer = finder.findRequiredViewAsType(source, R.id.mLlMsgContainer, "field 'mLlMsgContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind returns quietly because the first one set target to null.
        if (target == null) {
            return;
        }
        target.mTvMsgTime = null;
        target.mTvMsgTitle = null;
        target.mIvMsgPic = null;
        target.mTvMsgDes = null;
        target.mLlMsgContainer = null;
        this.target = null;
    }
}
