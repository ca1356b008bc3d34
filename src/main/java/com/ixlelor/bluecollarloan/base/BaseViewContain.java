/*
 * Full-screen RelativeLayout that lets the user close a page by dragging from its left edge. A
 * gesture counts only if it starts within the system edge slop. The content then scrolls with the
 * finger, and on release a Scroller animation either slides it fully out or brings it back to
 * zero, depending on fling speed and distance. computeScroll drives the animation and, when a
 * close finishes, calls the listener or finishes the hosting BaseActivity. A black scrim behind
 * the content fades as it moves.
 */
package com.ixlelor.bluecollarloan.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixlelor.bluecollarloan.tools.EventStatUtil;

/**
 * 基本ViewContains布局
 */

public class BaseViewContain extends RelativeLayout {
    /**
     * Created on an edge-started DOWN and recycled in scrollOut or scrollBack. releaseDrag uses it
     * only while isDragging is true.
     */
    private VelocityTracker velocityTracker = null;
    private boolean isDragging = false;
    private float lastX;
    private float downX;
    /**
     * Measured width captured once, at the first negative scroll, and reused for every later scrim
     * fade.
     */
    private double scrimWidth;

    private Scroller scroller;
    private boolean slidingEnabled = false;
    private int edgeSlop;    //设置边缘范围
    private int touchSlop;    //滑动距离门限
    /**
     * Set once a release decides to close. Later UP or CANCEL events then skip releaseDrag.
     */
    private boolean isClosing = false;
    private SlidingFinishListener finishListener;

    public BaseViewContain(Context context) {
        super(context);
        // Clickable, so the container consumes touches itself instead of letting them reach views
        // behind it.
        setClickable(true);
        setWillNotDraw(true);
        setFitsSystemWindows(true);
        initView();
    }

    public BaseViewContain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(true);
        setFitsSystemWindows(true);
        initView();
    }

    public BaseViewContain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setWillNotDraw(true);
        setFitsSystemWindows(true);
        initView();
    }

    private void initView() {
        edgeSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean shouldHandle;
        switch (event.getAction()) {
            // When sliding is off, the DOWN case falls into default so the parent decides. Default
            // breaks before the MOVE case.
            case MotionEvent.ACTION_DOWN:
                if (slidingEnabled) {
                    downX = event.getX();
                    isDragging = downX < edgeSlop;//按下点在边缘范围内才开始拖动
                    return isDragging;//滑动侧边返回
                }
                // 未开启滑动返回时交由父类处理
            default:
                shouldHandle = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (slidingEnabled) {
                    isDragging = isDragging && Math.abs(downX - event.getX()) > touchSlop; //移动距离超过滑动门限才继续视为拖动
                }

                // Intercepts a move only while a drag that started at the edge is still valid.
                shouldHandle = slidingEnabled && isDragging;
                break;
        }
        return shouldHandle;
    }

    public void setSlidingBackEnabled(boolean flag) {
        slidingEnabled = flag;
        if (slidingEnabled) {
            // 0x66000000 is black at alpha 102, the same alpha the scrim in scrollTo has at zero
            // offset.
            setBackgroundColor(0x66000000);
        } else {
            setBackgroundColor(0x00000000);
        }
    }

    /**
     * 自定义一些手势
     * move: 动态的更改View的位置
     * up: 如果速度不大于每毫秒4像素且移动距离小于宽度的一半，就复原。
     * 否则，就滚动使得View完全移出屏幕
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://event down:如果滑动事件在边缘进行初始化后向下执行
                // Every new gesture re-runs the edge test, so a drag can only begin at the left
                // edge.
                isDragging = slidingEnabled && ev.getX() < edgeSlop;
                if (isDragging) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE://event move
                if (isDragging) {
                    // Moving the finger right gives a negative offset: lastX 100 to x 130 gives
                    // scrollBy(-30), which shifts the content 30 px to the right.
                    int offsetX = (int) (lastX - ev.getX());
                    scrollBy(offsetX, 0);
                    lastX = ev.getX();
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP://event up
            case MotionEvent.ACTION_CANCEL:
                if (!isClosing) {
                    releaseDrag();
                }
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private void releaseDrag() {
        if (isDragging) {
            // Velocity is in pixels per millisecond, capped at 1000.
            velocityTracker.computeCurrentVelocity(1, 1000);
            float xvelocity = velocityTracker.getXVelocity();
            // Closes on a rightward fling faster than 4 px/ms, or once dragged at least half the
            // width. With width 1080, a slow drag to scrollX -540 closes, while -500 springs back.
            if (xvelocity > 4 || Math.abs(getScrollX()) >= getWidth() / 2) {
                scrollOut();
                isClosing = true;
            } else {
                isClosing = false;
                scrollBack();
            }
            isDragging = false;
        }
    }

    private void scrollOut() {//使用Scroller这个类需要在下面重写computeScroll方法
        // Distance still to travel: width 1080 and scrollX -300 give dx 780.
        int dx = getWidth() + getScrollX();
        int vX = (int) velocityTracker.getXVelocity();
        // Prevents a division by zero when the velocity truncates to 0.
        if (vX == 0) {
            vX = 1;
        }
        // Integer distance over speed: 780 px at 2 px/ms takes 390 ms. abs keeps the duration
        // positive for a leftward velocity.
        int duration = Math.abs(dx / vX);
        // Ends at scrollX -(width - 1), for example -300 - 779 = -1079 with width 1080.
        scroller.startScroll(getScrollX(), 0, -dx + 1, 0, duration);
        postInvalidate();
        try {
            velocityTracker.recycle();//跟踪器置空
            velocityTracker = null;
        } catch (Exception e) {

        }
    }

    private void scrollBack() {
        int action = getScrollX();
        // Returns at 1 px per ms, so scrollX -200 takes 200 ms to reach 0.
        int duration = Math.abs(action);
        scroller.startScroll(getScrollX(), 0, -action, 0, duration);
        postInvalidate();
        try {
            velocityTracker.recycle();
            velocityTracker = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void scrollTo(int x, int y) {//x为滚动偏移，向右拖出时为负
        super.scrollTo(x, y);
        if (slidingEnabled && x < 0) {//当view移动位置在负值，取0~102的黑色不透明度
            if (scrimWidth <= 0) {
                scrimWidth = getMeasuredWidth();
            }
            // Fades linearly: at x -540 with width 1080, alpha is 51, giving 0x33000000.
            double alpha = 102 * (1 - Math.abs(x) / scrimWidth);//0至102(0x66)，根据滑动距离不断改变不透明度
            // The int cast applies before the shift, so alpha lands in the top byte of an
            // otherwise black color.
            setBackgroundColor((int) alpha << 24);//计算颜色不透明度
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // Runs when the close animation ends. With no listener set, the context must be a
            // BaseActivity or the cast throws ClassCastException.
            if (scroller.isFinished() && isClosing) {
                if (finishListener != null) {
                    finishListener.onSlidingFinish();
                } else {
                    ((BaseActivity) getContext()).finishWithoutAnim();
                }
                EventStatUtil.reportEvent("SlidingBack",
                        "滑动返回->关闭页面");
            }
        }
    }

    public interface SlidingFinishListener {
        void onSlidingFinish();
    }

    public void setOnSildingFinishListener(SlidingFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Final, so subclasses cannot change which insets are kept.
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 只保留底部内边距
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
