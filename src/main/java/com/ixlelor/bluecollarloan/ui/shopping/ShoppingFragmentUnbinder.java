/*
 * Binds ShoppingFragment's view fields by id from the source through a Finder, and sends clicks on
 * the search, scan and message containers to target.onClick. The three click views are kept so
 * unbind can detach their listeners. unbind clears every bound field, the listeners and the
 * target. Required lookups throw when a view is missing, so the layout must contain every id used
 * here.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.webview.origin.OriginWebView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 购物界面的控件绑定
 */
public class ShoppingFragmentUnbinder<T extends ShoppingFragment> implements Unbinder {
    /**
     * Cleared by unbind; while it is null, later unbind calls return at once.
     */
    protected T target;
    /**
     * Kept only to remove its click listener in unbind.
     */
    private View searchClickView;
    private View scanClickView;
    private View msgClickView;

    public ShoppingFragmentUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        // Each required lookup throws when the id is absent or the view has the wrong type, naming
        // the field in the message.
        target.mPtrLayout = finder.findRequiredViewAsType(source, R.id.mPtrLayout, "field 'mPtrLayout'", PtrFrameLayout.class);
        target.mShoppingStateBar = finder.findRequiredView(source, R.id.mShoppingStateBar, "field 'mShoppingStateBar'");
        target.mTvSearchText = finder.findRequiredViewAsType(source, R.id.mTvSearchText, "field 'mTvSearchText'", TextView.class);
        searchClickView = finder.findRequiredView(source, R.id.mLlShoppingSearchClick, "field 'mLlShoppingSearchClick' and method 'onClick'");
        target.mLlShoppingSearchClick = finder.castView(searchClickView, R.id.mLlShoppingSearchClick, "field 'mLlShoppingSearchClick'", LinearLayout.class);
        // The debouncing listener drops repeat clicks that arrive before the first one has been
        // handled, so one tap opens one screen.
        searchClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        scanClickView = finder.findRequiredView(source, R.id.mLlShoppingScanClick, "field 'mLlShoppingScanClick' and method 'onClick'");
        target.mLlShoppingScanClick = finder.castView(scanClickView, R.id.mLlShoppingScanClick, "field 'mLlShoppingScanClick'", LinearLayout.class);
        scanClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These views are bound without click listeners; the fragment only reads or restyles them.
        target.mLlShoppingAlphaHeader = finder.findRequiredViewAsType(source, R.id.mLlShoppingAlphaHeader, "field 'mLlShoppingAlphaHeader'", RelativeLayout.class);
        target.mOriginWebView = finder.findRequiredViewAsType(source, R.id.mOriginWebView, "field 'mOriginWebView'", OriginWebView.class);
        target.mIvShoppingScanIcon = finder.findRequiredViewAsType(source, R.id.mIvShoppingScanIcon, "field 'mIvShoppingScanIcon'", ImageView.class);
        target.mIvShoppingMsgIcon = finder.findRequiredViewAsType(source, R.id.mIvShoppingMsgIcon, "field 'mIvShoppingMsgIcon'", ImageView.class);
        target.mVShoppingMsgPoint = finder.findRequiredView(source, R.id.mVShoppingMsgPoint, "field 'mVShoppingMsgPoint'");
        msgClickView = finder.findRequiredView(source, R.id.mLlShoppingMsgClick, "field 'mLlShoppingMsgClick' and method 'onClick'");
        target.mLlShoppingMsgClick = finder.castView(msgClickView, R.id.mLlShoppingMsgClick, "field 'mLlShoppingMsgClick'", RelativeLayout.class);
        msgClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and checked, so a second unbind finds null and does
        // nothing.
        T target = this.target;
        if (target == null) {
            return;
        }
        // Bound fields are set to null, so fragment code running after unbind must check them, as
        // its callbacks do.
        target.mPtrLayout = null;
        target.mShoppingStateBar = null;
        target.mTvSearchText = null;
        target.mLlShoppingSearchClick = null;
        target.mLlShoppingScanClick = null;
        target.mLlShoppingAlphaHeader = null;
        target.mOriginWebView = null;
        target.mIvShoppingScanIcon = null;
        target.mIvShoppingMsgIcon = null;
        target.mVShoppingMsgPoint = null;
        target.mLlShoppingMsgClick = null;
        // Each listener is removed before its view is dropped, so the view no longer holds the
        // target through the listener.
        searchClickView.setOnClickListener(null);
        searchClickView = null;
        scanClickView.setOnClickListener(null);
        scanClickView = null;
        msgClickView.setOnClickListener(null);
        msgClickView = null;
        // The target is cleared last, after every field and listener that refers to it.
        this.target = null;
    }
}
