/*
 * A TextSwitcher whose two TextView children are built from the same XML attributes, and which
 * animates between them with a fade by default. Callers change the text through the inherited
 * setText and read or recolour only the child currently shown.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixlelor.bluecollarloan.R;

/**
 * 描述: 带切换动画的TextView
 */

public class AnimTextView extends TextSwitcher {

    /**
     * Kept from the two-argument constructor so that every child the factory makes gets the same
     * XML attributes; it is null in the one-argument case.
     */
    private AttributeSet attrs;
    /**
     * Holds the child made most recently, which need not be the one on display.
     */
    private TextView mCurrentTextView;

    public AnimTextView(Context context) {
        super(context);
        init();
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init();
    }

    private void init() {
        // ViewSwitcher calls this factory to create both of its children, so both exist once init
        // has run.
        setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                mCurrentTextView = new TextView(getContext(), attrs);
                return mCurrentTextView;
            }
        });
        setAlphaAnim();
    }

    /**
     * Only the child on display is recoloured; the hidden child keeps its colour.
     */
    public void setTextColor(int color) {
        getDisplayTextView().setTextColor(color);
    }

    public TextView getDisplayTextView() {
        // Null when no children exist.
        View current = this.getChildAt(getDisplayedChild());
        return current != null ? (TextView) getChildAt(getDisplayedChild()) : null;
    }

    public String getText() {
        TextView textView = getDisplayTextView();
        return textView != null ? textView.getText().toString() : null;
    }

    /**
     * Only AlPHA and UP2DOWN set animations; every other value leaves the current animations in
     * place.
     */
    public void setAnimType(AnimType animType) {
        switch (animType) {
            case AlPHA:
                setAlphaAnim();
                break;
            case UP2DOWN:
                setUp2DownAnim();
                break;
            default:
                break;
        }
    }

    public enum AnimType {
        AlPHA, UP2DOWN, DOWN2UP, LEFT2RIGHT, RIGHT2LEFT
    }

    private void setUp2DownAnim() {
        this.setInAnimation(getContext(), R.anim.layout_top_center);
        this.setOutAnimation(getContext(), R.anim.layout_center_down);
    }

    private void setAlphaAnim() {
        this.setInAnimation(getContext(), android.R.anim.fade_in);
        this.setOutAnimation(getContext(), android.R.anim.fade_out);
    }
}
