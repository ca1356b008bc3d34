/*
 * Wires PwdSettingActivity's login and pay password fields, their two eye icons and the commit
 * button into the activity's fields, and routes clicks on the icons and the button to
 * target.onClick. The constructor fills every field before the activity can use them. unbind nulls
 * those fields, detaches every listener and may run only once.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;

public class PwdSettingActivityBinder<T extends PwdSettingActivity> implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value is how unbind detects that it
     * already ran.
     */
    protected T target;

    /**
     * The clickable views are kept here, apart from the target's fields, so unbind can still
     * remove their listeners after those fields are cleared.
     */
    private View loginEyeView;

    private View payEyeView;

    private View commitButtonView;

    public PwdSettingActivityBinder(final T target, Finder finder, Object source) {
        this.target = target;

        // The findRequired lookups throw when the id is missing from the layout and name the field
        // in the description string, so a missing view fails here rather than later.
        target.mEtLoginPasswordInput = finder.findRequiredViewAsType(source, R.id.mEtLoginPasswordInput,
                "field 'mEtLoginPasswordInput'", EditText.class);

        // Looked up as a plain View first, so the same reference can both receive the click
        // listener and be cast into the typed field.
        View loginEye = finder.findRequiredView(source, R.id.mIvLoginPasswordEye,
                "field 'mIvLoginPasswordEye' and method 'onClick'");
        target.mIvLoginPasswordEye = finder.castView(loginEye, R.id.mIvLoginPasswordEye,
                "field 'mIvLoginPasswordEye'", ImageView.class);
        loginEyeView = loginEye;
        // ButterKnife's debouncing listener drops a rapid second tap, so a double tap reaches
        // onClick once.
        loginEyeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mEtPayPasswordInput = finder.findRequiredViewAsType(source, R.id.mEtPayPasswordInput,
                "field 'mEtPayPasswordInput'", EditText.class);

        View payEye = finder.findRequiredView(source, R.id.mIvPayPasswordEye,
                "field 'mIvPayPasswordEye' and method 'onClick'");
        target.mIvPayPasswordEye = finder.castView(payEye, R.id.mIvPayPasswordEye,
                "field 'mIvPayPasswordEye'", ImageView.class);
        payEyeView = payEye;
        payEyeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        View commitButton = finder.findRequiredView(source, R.id.mBtnCommitAction,
                "field 'mBtnCommitAction' and method 'onClick'");
        target.mBtnCommitAction = finder.castView(commitButton, R.id.mBtnCommitAction,
                "field 'mBtnCommitAction'", Button.class);
        commitButtonView = commitButton;
        commitButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEtLoginPasswordInput = null;
        target.mIvLoginPasswordEye = null;
        target.mEtPayPasswordInput = null;
        target.mIvPayPasswordEye = null;
        target.mBtnCommitAction = null;

        // Listeners are removed so the views no longer reference the target through the anonymous
        // click classes.
        loginEyeView.setOnClickListener(null);
        loginEyeView = null;
        payEyeView.setOnClickListener(null);
        payEyeView = null;
        commitButtonView.setOnClickListener(null);
        commitButtonView = null;

        this.target = null;
    }
}
