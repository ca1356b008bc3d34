package com.ixlelor.bluecollarloan.view.webview.origin;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

/**
 * The shopping tab's web view: the same view as CustomWebView.
 */
public class OriginWebView extends CustomWebView {
    public OriginWebView(Context context) {
        super(context);
    }

    public OriginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
