/*
 * Stacks a zero-height bar above the library's classic pull-to-refresh header and passes every
 * refresh callback straight to that header. The header behaves as before, with room above it that
 * a caller can open up.
 */
package com.ixlelor.bluecollarloan.view.ptrheader;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a top bar (sized by the caller, e.g. to the status bar) above the
 * library's classic header, to which the refresh states are passed.
 */
public class ClassicHeader extends LinearLayout implements PtrUIHandler {

    private final View topStateBar;
    private final PtrClassicDefaultHeader header;

    public ClassicHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        topStateBar = new View(context);
        // Height 0 keeps the bar hidden until a caller changes its layout params through
        // getTopStateBar.
        addView(topStateBar, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        header = new PtrClassicDefaultHeader(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the bar view itself. Making it taller pushes the header down by the same amount.
     */
    public View getTopStateBar() {
        return topStateBar;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Each callback is forwarded unchanged, and the bar never reacts to the refresh state.
        header.onUIReset(frame);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        header.onUIRefreshPrepare(frame);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        header.onUIRefreshBegin(frame);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        header.onUIRefreshComplete(frame);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        header.onUIPositionChange(frame, isUnderTouch, status, indicator);
    }
}
