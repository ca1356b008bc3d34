/*
 * Assigns the message-center activity's six view fields from its layout and routes the login
 * button's clicks to the activity's onClick. Lookups are required, so a missing id or a mismatched
 * view type fails during binding. The login button view is also kept here so unbind can remove its
 * listener, which holds a reference to the activity.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PersonalMsgActivityBinder<T extends PersonalMsgActivity> implements Unbinder {
    protected T target;
    private View loginClickView;

    public PersonalMsgActivityBinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.mRvMsgContent = finder.findRequiredViewAsType(source, R.id.mRvMsgContent, "field 'mRvMsgContent'", CustomRecyclerView.class);
        target.mPtrPersonalMsg = finder.findRequiredViewAsType(source, R.id.mPtrPersonalMsg, "field 'mPtrPersonalMsg'", PtrFrameLayout.class);
        target.mLoaderMsg = finder.findRequiredViewAsType(source, R.id.mLoaderMsg, "field 'mLoaderMsg'", LoadingHelper.class);
        target.mLlHintLayer = finder.findRequiredViewAsType(source, R.id.mLlHintLayer, "field 'mLlHintLayer'", LinearLayout.class);
        target.mTvMsgEmpty = finder.findRequiredViewAsType(source, R.id.mTvMsgEmpty, "field 'mTvMsgEmpty'", TextView.class);
        view = finder.findRequiredView(source, R.id.mBtnLoginClick, "field 'mBtnLoginClick' and method 'onClick'");
        target.mBtnLoginClick = finder.castView(view, R.id.mBtnLoginClick, "field 'mBtnLoginClick'", Button.class);
        this.loginClickView = view;
        // Clicks pass through a debouncing listener, which filters out a rapid repeat before
        // reaching target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Repeated unbind calls return without effect because the first call clears target.
        if (target == null) {
            return;
        }
        target.mRvMsgContent = null;
        target.mPtrPersonalMsg = null;
        target.mLoaderMsg = null;
        target.mLlHintLayer = null;
        target.mTvMsgEmpty = null;
        target.mBtnLoginClick = null;
        // Detaching the listener removes the reference from the button back to the activity that
        // this binder created.
        loginClickView.setOnClickListener(null);
        loginClickView = null;
        this.target = null;
    }
}
