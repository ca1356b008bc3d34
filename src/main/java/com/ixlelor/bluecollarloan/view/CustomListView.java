/*
 * A ListView that estimates its scroll offset from the first visible child, taking every row to be
 * as tall as that child.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

@SuppressWarnings("AlibabaComment")
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the first child's top when position 0 shows; otherwise it also subtracts one row
     * height for each row before it but one, and 17 more, e.g. position 3, top -20 and height 100
     * give -237. An empty list returns 0.
     */
    public final int getCustomScrollY() {
        int scrollY = 0;
        View view = getChildAt(0);

        if (view != null) {
            int position = getFirstVisiblePosition();
            int top = view.getTop();
            if (position != 0) {
                scrollY = top - view.getHeight() * (position - 1) - 17;
            } else {
                scrollY = top;
            }
        }
        return scrollY;
    }

}
