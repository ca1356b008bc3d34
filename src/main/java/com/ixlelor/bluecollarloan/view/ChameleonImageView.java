/*
 * An ImageView that recolours its drawable from a ColorStateList according to the current view
 * state, such as pressed or selected. Every drawable change goes through applyDrawableChange: XML
 * src, setImageResource, setImageDrawable, a state change, or a new colour or mode. That method
 * mutates the drawable, picks the colour for the current state and sets a colour filter chosen by
 * ChangeType before handing the drawable to ImageView. The mode and colours come from XML
 * attributes and are kept in the saved instance state.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlelor.bluecollarloan.R;

public class ChameleonImageView extends ImageView {

    /**
     * Positions in the R.styleable.ChameleonImageView array; the same numbers, turned into
     * strings, are the Bundle keys when state is saved.
     */
    private static final int ATTRS_CHANGE_TYPE = 0;
    private static final int ATTRS_CHANGE_COLOR = 1;

    /**
     * Indexed both by the XML attribute's integer and by the saved ChangeType.value, so its order
     * must stay 0 RAW, 1 TINT, 2 FILTER.
     */
    private static final ChangeType[] sChangeTypeArray = new ChangeType[]{
            ChangeType.RAW,
            ChangeType.TINT,
            ChangeType.FILTER
    };

    private static final String SUPER_STATE = "super_state";

    private ColorStateList mColorStateList = null;

    private ChangeType mChangeType = ChangeType.RAW;

    /**
     * Makes the view clickable so it receives pressed states, then re-filters the current
     * drawable.
     */
    private void init() {
        this.setClickable(true);
        applyDrawableChange(getDrawable());
    }

    private void applyDrawableChange(Drawable drawable) {
        if (drawable != null) {
            // mutate() keeps the filter from changing other views that share this drawable's
            // state.
            drawable = drawable.mutate();
            if (mColorStateList != null) {
                // A state with no matching colour yields 0, which clears the filter, as RAW does.
                // Example: a list with only a pressed colour tints the image while it is pressed
                // and shows the raw image otherwise.
                int color = mColorStateList.getColorForState(getDrawableState(), 0);
                if (color == 0) {
                    drawable.clearColorFilter();
                } else if (mChangeType == ChangeType.TINT) {
                    // SRC_IN keeps only the drawable's alpha and fills it with the colour;
                    // SRC_ATOP draws the colour over the drawable's own pixels.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                } else if (mChangeType == ChangeType.FILTER) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable.clearColorFilter();
                }
            } else {
                drawable.clearColorFilter();
            }
        }
        // Calls ImageView's setter directly, because this class's setImageDrawable would route
        // back into this method.
        setImageDrawableSuper(drawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyDrawableChange(getDrawable());
    }

    private void setImageDrawableSuper(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public ChameleonImageView(@NonNull Context context) {
        this(context, null);
    }

    public ChameleonImageView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChameleonImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes, the mode stays RAW and no colours apply.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChameleonImageView, defStyleAttr, 0);
            // A missing value (-1) or any out-of-range value keeps RAW.
            int typeIndex = typedArray.getInt(ATTRS_CHANGE_TYPE, -1);
            if (typeIndex >= 0 && typeIndex < sChangeTypeArray.length) {
                mChangeType = sChangeTypeArray[typeIndex];
            }
            mColorStateList = typedArray.getColorStateList(ATTRS_CHANGE_COLOR);
            if (mColorStateList != null) {
                // ImageView's constructor may already have set the src drawable before the colours
                // were read, so init re-filters it; init runs only when colours exist.
                init();
            }
            typedArray.recycle();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Stores ChangeType.value, which equals the type's index in sChangeTypeArray.
        bundle.putInt(String.valueOf(ATTRS_CHANGE_TYPE), mChangeType.value);
        bundle.putParcelable(String.valueOf(ATTRS_CHANGE_COLOR), mColorStateList);
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            //change type
            int typeIndex = bundle.getInt(String.valueOf(ATTRS_CHANGE_TYPE));
            if (typeIndex >= 0 && typeIndex < sChangeTypeArray.length) {
                mChangeType = sChangeTypeArray[typeIndex];
            } else {
                mChangeType = ChangeType.RAW;
            }

            //color state list
            mColorStateList = bundle.getParcelable(String.valueOf(ATTRS_CHANGE_COLOR));
            // Reapplies the restored colours; this also makes the view clickable even when no
            // colour list was saved.
            init();

            //super
            Parcelable parcelable = bundle.getParcelable(SUPER_STATE);
            super.onRestoreInstanceState(parcelable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public ChangeType getChangeType() {
        return mChangeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.mChangeType = changeType;
        applyDrawableChange(getDrawable());
    }

    public ColorStateList getColorStateList(ColorStateList colorStateList) {
        return mColorStateList;
    }

    /**
     * Passing null clears the filter on the current drawable, but the view stays clickable.
     */
    public void setColorStateList(ColorStateList colorStateList) {
        this.mColorStateList = colorStateList;
        init();
    }

    @Override
    public void setImageResource(@IdRes int resId) {
        applyDrawableChange(getResources().getDrawable(resId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        applyDrawableChange(drawable);
    }

    public enum ChangeType {
        RAW(0),//raw
        TINT(1),
        FILTER(2);

        /**
         * Saved in instance state and used as an index into sChangeTypeArray on restore.
         */
        final int value;

        ChangeType(int value) {
            this.value = value;
        }
    }

}
