/*
 * Per-activity record of the warning bar view and its shown flag.
 */
package com.ixlelor.bluecollarloan.view.float_warn;

import android.view.View;

class Holder {
    public boolean mIsShowing;
    public View mFloatView;
}
