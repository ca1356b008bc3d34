/*
 * Extends the SDK WebView so that one registered listener hears every change in scroll position:
 * onScrollChanged runs the base handling, then forwards the new and old offsets when a listener is
 * set.
 */
package com.ixlelor.bluecollarloan.view.webview.origin;

import android.content.Context;
import android.util.AttributeSet;
import com.tencent.smtt.sdk.WebView;

/**
 * 自定义的 WebView，可以监听滚动变化
 */
public class ObservableWebView extends WebView {
    /**
     * Holds at most one listener; setting a new one replaces the previous one, and null stops
     * forwarding.
     */
    private OnScrollChangedListener mOnScrollChangedListener;

    public ObservableWebView(Context context) {
        this(context, null);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return mOnScrollChangedListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public void removeOnScrollChangedListener() {
        mOnScrollChangedListener = null;
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the
     * webview
     */
    public interface OnScrollChangedListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
         * previous ones.
         */
        void onScroll(ObservableWebView scrollView, int l, int t, int oldl, int oldt);
    }
}
