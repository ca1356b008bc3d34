/*
 * Wires the register screen's views into RegisterActivity fields and routes five of them to the
 * activity's single onClick handler, then undoes all of it on unbind. The constructor looks up
 * each view by id in the given source and assigns it to the matching field on the target. The five
 * clickable views are also kept in this binder's own fields. unbind must follow the constructor
 * exactly once: it clears the target's fields, detaches every click listener and drops the target,
 * and a second call throws.
 */
package com.ixlelor.bluecollarloan.ui.login.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.PhoneDivideEditText;

public class RegisterActivityBinder<T extends RegisterActivity> implements Unbinder {
    protected T target;
    /**
     * Views that carry a click listener are held here so unbind can detach them later. Each
     * listener captures target, so a listener left attached keeps the activity reachable from its
     * views.
     */
    private View smsCodeView;
    private View registerButtonView;
    private View protocolView;
    private View cannotReceiveCodeView;
    private View deleteIconView;

    public RegisterActivityBinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // Required lookups throw if the layout lacks the id or the view is not of the stated type,
        // so the layout and these fields must stay in step.
        target.mEtRegisterPhoneNum = finder.findRequiredViewAsType(source, R.id.mEtRegisterPhoneNum, "field 'mEtRegisterPhoneNum'", PhoneDivideEditText.class);
        target.mEtRegisterSmsCode = finder.findRequiredViewAsType(source, R.id.mEtRegisterSmsCode, "field 'mEtRegisterSmsCode'", EditText.class);
        // The description names both the field and the onClick method, so a failed lookup reports
        // which binding needed the view.
        view = finder.findRequiredView(source, R.id.mTvRegisterGetSmsCode, "field 'mTvRegisterGetSmsCode' and method 'onClick'");
        target.mTvRegisterGetSmsCode = finder.castView(view, R.id.mTvRegisterGetSmsCode, "field 'mTvRegisterGetSmsCode'", TextView.class);
        this.smsCodeView = view;
        // Every clickable view forwards to the same target.onClick, so the activity tells them
        // apart by view id. The debouncing listener filters out a rapid second click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mEtRegisterAgentCode = finder.findRequiredViewAsType(source, R.id.mEtRegisterAgentCode, "field 'mEtRegisterAgentCode'", EditText.class);
        view = finder.findRequiredView(source, R.id.mBtnRegisterAction, "field 'mBtnRegisterAction' and method 'onClick'");
        target.mBtnRegisterAction = finder.castView(view, R.id.mBtnRegisterAction, "field 'mBtnRegisterAction'", Button.class);
        this.registerButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.mTvServiceProtocol, "field 'mTvServiceProtocol' and method 'onClick'");
        target.mTvServiceProtocol = finder.castView(view, R.id.mTvServiceProtocol, "field 'mTvServiceProtocol'", TextView.class);
        this.protocolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.mTvCanNotReceiveCode, "field 'mTvCanNotReceiveCode' and method 'onClick'");
        target.mTvCanNotReceiveCode = finder.castView(view, R.id.mTvCanNotReceiveCode, "field 'mTvCanNotReceiveCode'", TextView.class);
        this.cannotReceiveCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.mIvRegisterPhoneNumDelete, "field 'mIvRegisterPhoneNumDelete' and method 'onClick'");
        target.mIvRegisterPhoneNumDelete = finder.castView(view, R.id.mIvRegisterPhoneNumDelete, "field 'mIvRegisterPhoneNumDelete'", ImageView.class);
        this.deleteIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mRlAgentContainer = finder.findRequiredViewAsType(source, R.id.mRlAgentContainer, "field 'mRlAgentContainer'", RelativeLayout.class);
        target.mLhRegisterLoader = finder.findRequiredViewAsType(source, R.id.mLhRegisterLoader, "field 'mLhRegisterLoader'", LoadingHelper.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Unlike the message-center binders, a repeated unbind here throws instead of returning,
        // because target is already null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEtRegisterPhoneNum = null;
        target.mEtRegisterSmsCode = null;
        target.mTvRegisterGetSmsCode = null;
        target.mEtRegisterAgentCode = null;
        target.mBtnRegisterAction = null;
        target.mTvServiceProtocol = null;
        target.mTvCanNotReceiveCode = null;
        target.mIvRegisterPhoneNumDelete = null;
        target.mRlAgentContainer = null;
        target.mLhRegisterLoader = null;

        // Listeners are removed before the view references are dropped. Each view field is read
        // here, so it must still hold the value set in the constructor.
        smsCodeView.setOnClickListener(null);
        smsCodeView = null;
        registerButtonView.setOnClickListener(null);
        registerButtonView = null;
        protocolView.setOnClickListener(null);
        protocolView = null;
        cannotReceiveCodeView.setOnClickListener(null);
        cannotReceiveCodeView = null;
        deleteIconView.setOnClickListener(null);
        deleteIconView = null;

        // Clearing target last marks the bindings as released, which is what the null check above
        // detects on a later call.
        this.target = null;
    }
}
