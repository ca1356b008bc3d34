// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebView: the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike X5's, which extends FrameLayout.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getWebScrollY() {
        return getScrollY();
    }
}
