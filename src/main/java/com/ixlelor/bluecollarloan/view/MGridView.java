/*
 * A GridView that measures tall enough to show every row at once, for use inside an outer
 * scrolling container. While a finger moves over it, it lets the grandparent view take the
 * gesture.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Descrpition : 这里主要处理为了使得列表能够进行完全展开，不出现滚动条，屏蔽了源方法Y轴的滚动条
 */
public class MGridView extends GridView {

    public MGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MGridView(Context context)
    {
        super(context);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. With AT_MOST, the grid measures all its rows instead of a scrollable window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On every move event the grandparent is allowed to intercept again, so an outer scroller
        // can take over a drag that started on the grid.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //允许外层父布局拦截滑动事件
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // The event is still handled normally by GridView, whatever the action was.
        return super.onTouchEvent(ev);
    }
}
