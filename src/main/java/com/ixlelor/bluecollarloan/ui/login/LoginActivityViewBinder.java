/*
 * Connects LoginActivity to its layout. The constructor looks up each view the activity uses by
 * resource id through the Finder and writes it into the activity's fields. For eleven clickable
 * views it also installs a debouncing listener that forwards the click to the activity's single
 * onClick method. Each clickable view is also kept in a private field here, so unbind can later
 * detach its listener. The layout must already be present in source when the binder is built, and
 * unbind may run only once; after it, all of the activity's bound fields are null.
 */
package com.ixlelor.bluecollarloan.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.CustomImageView;
import com.ixlelor.bluecollarloan.view.PhoneDivideEditText;

/**
 * Binds the views of LoginActivity and routes their clicks to onClick.
 */
public class LoginActivityViewBinder<T extends LoginActivity> implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind. unbind uses its null state to detect a second
     * call.
     */
    protected T target;
    /**
     * Raw references to the clickable views, one per listener. They are held here rather than read
     * back from target because unbind nulls target's fields before it removes the listeners.
     */
    private View goBackView;
    private View passwordEyeView;
    private View picCodeRefreshView;
    private View picCodeImgView;
    private View getSmsCodeView;
    private View loginActionView;
    private View forgetPasswordView;
    private View goRegisterView;
    private View logoView;
    private View accountDeleteView;
    private View phoneNumDeleteView;

    /**
     * The lookups are required ones: if the layout lacks an id, construction stops there with an
     * error, and only the fields assigned so far are set on target.
     */
    public LoginActivityViewBinder(final T target, Finder finder, Object source) {
        this.target = target;

        // Reused for each clickable view. Its value matters only between that view's lookup and
        // its store into the matching private field.
        View view;
        target.mLlLoginRoot = finder.findRequiredViewAsType(source, R.id.mLlLoginRoot, "field 'mLlLoginRoot'", LinearLayout.class);
        // The plain View is fetched first because the same object is needed twice: cast for the
        // target field, and uncast for the listener and unbind bookkeeping. The description string
        // only feeds the error message for a missing id.
        view = finder.findRequiredView(source, R.id.mIvLoginGoBack, "field 'mIvLoginGoBack' and method 'onClick'");
        // castView checks the type, so the layout must declare this id as a CustomImageView or
        // binding fails here.
        target.mIvLoginGoBack = finder.castView(view, R.id.mIvLoginGoBack, "field 'mIvLoginGoBack'", CustomImageView.class);
        goBackView = view;
        // The anonymous listener captures the final constructor parameter target, not this.target.
        // It would keep calling the activity after unbind nulls the field, which is why unbind
        // also removes it from the view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Every clickable view reaches the same onClick with itself as the argument, so
                // LoginActivity has to tell them apart by view id.
                target.onClick(clickedView);
            }
        });
        // The two radio buttons and the indicator image are only assigned; this binder attaches no
        // listener to them.
        target.mRbAccountLoginClick = finder.findRequiredViewAsType(source, R.id.mRbAccountLoginClick, "field 'mRbAccountLoginClick'", RadioButton.class);
        target.mRbSmsLoginClick = finder.findRequiredViewAsType(source, R.id.mRbSmsLoginClick, "field 'mRbSmsLoginClick'", RadioButton.class);
        target.mIvChooseIndicator = finder.findRequiredViewAsType(source, R.id.mIvChooseIndicator, "field 'mIvChooseIndicator'", ImageView.class);
        // The password eye follows the same find, cast, remember and listen sequence as the back
        // button.
        view = finder.findRequiredView(source, R.id.mIvPasswordEye, "field 'mIvPasswordEye' and method 'onClick'");
        target.mIvPasswordEye = finder.castView(view, R.id.mIvPasswordEye, "field 'mIvPasswordEye'", ImageView.class);
        passwordEyeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The refresh icon and the picture code image are two separate clickable views, and both
        // route into onClick under their own ids.
        view = finder.findRequiredView(source, R.id.mIvPicCodeRefresh, "field 'mIvPicCodeRefresh' and method 'onClick'");
        target.mIvPicCodeRefresh = finder.castView(view, R.id.mIvPicCodeRefresh, "field 'mIvPicCodeRefresh'", ImageView.class);
        picCodeRefreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.mIvPicCodeImg, "field 'mIvPicCodeImg' and method 'onClick'");
        target.mIvPicCodeImg = finder.castView(view, R.id.mIvPicCodeImg, "field 'mIvPicCodeImg'", ImageView.class);
        picCodeImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Container fields are typed LinearLayout or RelativeLayout, and a layout declaring a
        // different class for these ids fails the typed lookup.
        target.mLlPicContainer = finder.findRequiredViewAsType(source, R.id.mLlPicContainer, "field 'mLlPicContainer'", LinearLayout.class);
        target.mRlAccountLoginContainer = finder.findRequiredViewAsType(source, R.id.mRlAccountLoginContainer, "field 'mRlAccountLoginContainer'", RelativeLayout.class);
        // The SMS code trigger is a TextView, not a Button, yet it is wired to onClick the same
        // way.
        view = finder.findRequiredView(source, R.id.mTvGetSmsCode, "field 'mTvGetSmsCode' and method 'onClick'");
        target.mTvGetSmsCode = finder.castView(view, R.id.mTvGetSmsCode, "field 'mTvGetSmsCode'", TextView.class);
        getSmsCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mRlSmsLoginContainer = finder.findRequiredViewAsType(source, R.id.mRlSmsLoginContainer, "field 'mRlSmsLoginContainer'", RelativeLayout.class);
        view = finder.findRequiredView(source, R.id.mBtnLoginAction, "field 'mBtnLoginAction' and method 'onClick'");
        target.mBtnLoginAction = finder.castView(view, R.id.mBtnLoginAction, "field 'mBtnLoginAction'", Button.class);
        loginActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.mTvForgetPassword, "field 'mTvForgetPassword' and method 'onClick'");
        target.mTvForgetPassword = finder.castView(view, R.id.mTvForgetPassword, "field 'mTvForgetPassword'", TextView.class);
        forgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.mBtnGoRegister, "field 'mBtnGoRegister' and method 'onClick'");
        target.mBtnGoRegister = finder.castView(view, R.id.mBtnGoRegister, "field 'mBtnGoRegister'", Button.class);
        goRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.mIvTiqianleLogo, "field 'mIvTiqianleLogo' and method 'onClick'");
        target.mIvTiqianleLogo = finder.castView(view, R.id.mIvTiqianleLogo, "field 'mIvTiqianleLogo'", ImageView.class);
        logoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The two delete icons are separate views with separate ids, although both reach the same
        // onClick.
        view = finder.findRequiredView(source, R.id.mIvAccountDelete, "field 'mIvAccountDelete' and method 'onClick'");
        target.mIvAccountDelete = finder.castView(view, R.id.mIvAccountDelete, "field 'mIvAccountDelete'", ImageView.class);
        accountDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.mIvPhoneNumDelete, "field 'mIvPhoneNumDelete' and method 'onClick'");
        target.mIvPhoneNumDelete = finder.castView(view, R.id.mIvPhoneNumDelete, "field 'mIvPhoneNumDelete'", ImageView.class);
        phoneNumDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The text inputs are bound without listeners. Any text watching on them is set up by the
        // activity itself.
        target.mEtSmsCodeInput = finder.findRequiredViewAsType(source, R.id.mEtSmsCodeInput, "field 'mEtSmsCodeInput'", EditText.class);
        // The phone input must be a PhoneDivideEditText; a plain EditText under this id fails the
        // typed lookup.
        target.mEtPhoneNumInput = finder.findRequiredViewAsType(source, R.id.mEtPhoneNumInput, "field 'mEtPhoneNumInput'", PhoneDivideEditText.class);
        target.mEtAccountInput = finder.findRequiredViewAsType(source, R.id.mEtAccountInput, "field 'mEtAccountInput'", EditText.class);
        target.mEtPasswordInput = finder.findRequiredViewAsType(source, R.id.mEtPasswordInput, "field 'mEtPasswordInput'", EditText.class);
        target.mEtPicCodeInput = finder.findRequiredViewAsType(source, R.id.mEtPicCodeInput, "field 'mEtPicCodeInput'", EditText.class);
        // The divider is looked up without a type, so any View subclass is accepted and no cast
        // can fail.
        target.mVPicCodeDivider = finder.findRequiredView(source, R.id.mVPicCodeDivider, "field 'mVPicCodeDivider'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws, so each binder must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // These assignments drop the activity's references to every bound view.
        target.mLlLoginRoot = null;
        target.mIvLoginGoBack = null;
        target.mRbAccountLoginClick = null;
        target.mRbSmsLoginClick = null;
        target.mIvChooseIndicator = null;
        target.mIvPasswordEye = null;
        target.mIvPicCodeRefresh = null;
        target.mIvPicCodeImg = null;
        target.mLlPicContainer = null;
        target.mRlAccountLoginContainer = null;
        target.mTvGetSmsCode = null;
        target.mRlSmsLoginContainer = null;
        target.mBtnLoginAction = null;
        target.mTvForgetPassword = null;
        target.mBtnGoRegister = null;
        target.mIvTiqianleLogo = null;
        target.mIvAccountDelete = null;
        target.mIvPhoneNumDelete = null;
        target.mEtSmsCodeInput = null;
        target.mEtPhoneNumInput = null;
        target.mEtAccountInput = null;
        target.mEtPasswordInput = null;
        target.mEtPicCodeInput = null;
        target.mVPicCodeDivider = null;

        // Each listener still holds the activity through its captured target, so it is removed
        // from its view before the reference here is dropped; clicks after this no longer reach
        // onClick.
        goBackView.setOnClickListener(null);
        goBackView = null;
        passwordEyeView.setOnClickListener(null);
        passwordEyeView = null;
        picCodeRefreshView.setOnClickListener(null);
        picCodeRefreshView = null;
        picCodeImgView.setOnClickListener(null);
        picCodeImgView = null;
        getSmsCodeView.setOnClickListener(null);
        getSmsCodeView = null;
        loginActionView.setOnClickListener(null);
        loginActionView = null;
        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;
        goRegisterView.setOnClickListener(null);
        goRegisterView = null;
        logoView.setOnClickListener(null);
        logoView = null;
        accountDeleteView.setOnClickListener(null);
        accountDeleteView = null;
        phoneNumDeleteView.setOnClickListener(null);
        phoneNumDeleteView = null;

        // This marks the binder as cleared, which the guard at the top of unbind relies on.
        this.target = null;
    }
}
