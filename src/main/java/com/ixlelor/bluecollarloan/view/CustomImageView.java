/*
 * An ImageView that, when a fade type is set, shows each bitmap as a StateListDrawable: the plain
 * bitmap normally, and a colour-filtered copy when pressed or selected. Drawables from
 * setImageDrawable and setImageResource are unwrapped to a bitmap and passed to setImageBitmap.
 * That method builds the result and installs it through setDrawable. The last bitmap is kept, so
 * changing the fade type or colour rebuilds the states from it.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.ixlelor.bluecollarloan.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomImageView extends ImageView {
    private int color = 0;
    /**
     * Fade codes used here: 1 lightens by lowering alpha, 2 fills with a colour, and 4 darkens by
     * scaling RGB; any other value shows the bitmap unchanged.
     */
    private int colorFadeType = -1;
    /**
     * Factor for darkening; the constructor sets it from the civ_degrade attribute, default 0.9,
     * and setImageBitmap lowers it to 0.9 at most.
     */
    private float degrade = 1;
    private Bitmap mOriginalBitmap;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
            this.color = array.getColor(R.styleable.CustomImageView_civ_color, 0);
            this.colorFadeType = array.getInt(R.styleable.CustomImageView_civ_fadeType, -1);
            this.degrade = array.getFloat(R.styleable.CustomImageView_civ_degrade, 0.9f);
            array.recycle();
            // Runs the drawable set by the XML src again, now that the fade attributes have been
            // read, so it gets its pressed state.
            this.setImageDrawable(getDrawable());
        }
    }

    /**
     * Chooses lightening or darkening and clears the colour, since a non-zero colour with any type
     * but 2 makes setImageBitmap throw; the current bitmap is then rebuilt.
     */
    public void setImagePressType(ImagePressType imagePressType) {
        switch (imagePressType) {
            case Light:
                this.colorFadeType = 1;
                break;
            case Dark:
                this.colorFadeType = 4;
                break;
        }//cant be color type.

        this.color = 0;
        if (mOriginalBitmap != null) {
            setImageBitmap(mOriginalBitmap);
        }
    }

    /**
     * Selects the colour-fill type and rebuilds the current bitmap with it.
     */
    public void setStateColor(int color) {
        this.colorFadeType = 2;
        this.color = color;
        if (mOriginalBitmap != null) {
            setImageBitmap(mOriginalBitmap);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (isInEditMode()) return;

        this.mOriginalBitmap = bitmap;
        // A null bitmap clears the image, as ImageView does, whatever the type.
        if (bitmap == null || this.colorFadeType != 1 && this.colorFadeType != 2 && this.colorFadeType != 4) {
            this.setDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            // A colour may only be used with type 2; with type 1 or 4 the colour must be 0.
            if (color != 0 && colorFadeType != 2) {
                throw new IllegalArgumentException("ColorFadeType should set to type of 'color'");
            }

            if (degrade > 0.9) degrade = 0.9f;

            float rgba = 1.0f;
            float alpha = 1.0f;
            if (this.colorFadeType == 1) {
                rgba = 1.0f;
                alpha = 0.6f;
            } else if (this.colorFadeType == 2) {
                rgba = 0.0f;
                alpha = 1.0f;
            } else if (this.colorFadeType == 4) {
                rgba = this.degrade;
            }

            // Each RGB channel is scaled by rgba, then the colour's channel is added, and alpha is
            // scaled by alpha. With type 2 and colour 0xFF3366, every pixel becomes (255, 51, 102)
            // with its alpha kept, filling the shape. With type 4 and a factor of 0.9, (200, 100,
            // 50) becomes (180, 90, 45).
            float[] matrixArray = new float[]{rgba, 0f, 0f, 0f, (float) ((this.color >> 16) & 255), 0f, rgba, 0f, 0f, (float) ((this.color >> 8) & 255), 0f, 0f, rgba, 0f, (float) (this.color & 255), 0f, 0f, 0f, alpha, 0f};
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            try {
                // If building the copy runs out of memory, the collector is asked to run and the
                // view keeps the drawable it had before.
                Bitmap pressedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(pressedBitmap);
                Paint paint = new Paint();
                ColorMatrix matrix = new ColorMatrix();
                matrix.set(matrixArray);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(this.getContext().getResources(), pressedBitmap));
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(this.getContext().getResources(), pressedBitmap));
                // The empty state set matches any state, so it is added last, after the pressed
                // and selected states, which are checked first.
                stateListDrawable.addState(new int[0], new BitmapDrawable(this.getContext().getResources(), bitmap));
                this.setDrawable(stateListDrawable);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // In edit mode the drawable is set directly, and the code below then runs as well.
        if (isInEditMode()) super.setImageDrawable(drawable);
        // A null drawable leaves the current image in place.
        if (drawable != null) {
            if (drawable instanceof GlideBitmapDrawable) {
                setImageBitmap(((GlideBitmapDrawable) drawable).getBitmap());
            } else if (drawable instanceof SquaringDrawable) {
                setImageBitmap(((GlideBitmapDrawable) ((SquaringDrawable) drawable).getCurrent()).getBitmap());
            } else {
                // Any other drawable is cast to BitmapDrawable; other types fail the cast, which
                // is caught and printed, so the image does not change.
                try {
                    setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Installs the drawable through ImageView's private updateDrawable instead of
     * setImageDrawable, which this class overrides to route back into setImageBitmap. Reflection
     * failures are only printed, and layout and redraw are requested either way.
     */
    private void setDrawable(Drawable drawable) {
        try {
            Method method = ImageView.class.getDeclaredMethod("updateDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(this, drawable);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        this.requestLayout();
        this.invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // Lets ImageView load the resource, then sends the loaded drawable through this class's
        // handling.
        super.setImageResource(resId);
        this.setImageDrawable(this.getDrawable());
    }

    public enum ImagePressType {Light, Color, Dark}
}
