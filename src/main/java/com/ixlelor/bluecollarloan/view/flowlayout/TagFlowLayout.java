/*
 * Rebuilds its children from a TagAdapter on each setAdapter call and reports clicks on them, with
 * their adapter position, to one listener.
 */
package com.ixlelor.bluecollarloan.view.flowlayout;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout filled from a TagAdapter that reports tag clicks by position.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsLayoutWithAnim(boolean withAnim) {
        setLayoutTransition(withAnim ? new LayoutTransition() : null);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        // All existing children are removed first, so a second setAdapter call replaces the tags
        // instead of appending to them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // A null view is skipped, so the position passed to the listener is the adapter
            // position, not the child index.
            if (tag == null) {
                continue;
            }
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setAdapter still gets
                    // clicks. Its return value is ignored.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }
}
