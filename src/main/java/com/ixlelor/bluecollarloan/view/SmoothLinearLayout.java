/*
 * A LinearLayout that animates its own scroll offset with a Scroller. smoothScrollBy and
 * smoothScrollTo start an animation from the Scroller's last target. computeScroll then applies
 * one step per frame with scrollTo and asks for another frame until the animation ends. Outside
 * edit mode the Scroller exists from construction.
 */
package com.ixlelor.bluecollarloan.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Descrpition : 平滑的LinearLayout布局
 */

public class SmoothLinearLayout extends LinearLayout {

    /**
     * Null in edit mode. All the scroll methods need it, so they are only usable at run time.
     */
    private Scroller mScroller;

    public SmoothLinearLayout(Context context) {
        super(context);
        prepare(context);
    }

    public SmoothLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context);
    }

    public SmoothLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmoothLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context);
    }

    /**
     * Creates the Scroller only when not in the layout editor.
     */
    private void prepare(Context context) {
        if (!isInEditMode()) {
            mScroller = new Scroller(context);
        }
    }
    /**平滑地滚动到指定的位置*/
    public void smoothScrollTo(int fx, int fy) {
        smoothScrollTo(fx, fy, 250);
    }

    /**
     * The distance is taken from the Scroller's final position, not the current scroll. With final
     * X 100, smoothScrollTo(40, …) scrolls by -60.
     */
    public void smoothScrollTo(int fx, int fy, int duration) {
        smoothScrollBy(fx - mScroller.getFinalX(), fy - mScroller.getFinalY(), duration);
    }
    /**平滑地滚动指定的距离*/
    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy, 250);
    }

    /**
     * Starting from the previous target means a call during a running animation continues from
     * where that one would end. The default duration is 250 ms.
     */
    public void smoothScrollBy(int dx, int dy, int duration) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each drawing pass applies the current interpolated offset and posts another invalidate.
        // Once computeScrollOffset returns false, the frames stop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * True from startScroll until the animation reaches its end or forceFinishedScrolling is
     * called.
     */
    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    /**
     * Stops the animation at the last applied offset. No further computeScroll steps move the
     * view.
     */
    public void forceFinishedScrolling() {
        mScroller.forceFinished(true);
    }

}
