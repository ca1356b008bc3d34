/*
 * Draws an indeterminate spinner: an arc that turns around the view while it grows and shrinks in
 * turn. One animator turns the base angle from 0 to 360 at a steady rate. The other eases the
 * sweep from 0 to 300 and repeats. Each repeat toggles between growing and shrinking. Both run
 * only while the view is attached and visible, driven by start and stop.
 */
package com.ixlelor.bluecollarloan.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixlelor.bluecollarloan.R;

public class CustomProgress extends View {

    private static final int DEFAULT_STROKE_WIDTH = 3; // in dp
    private static final int SWEEP_ANIMATOR_DURATION = 900;
    private static final int ANGLE_ANIMATOR_DURATION = 2000;
    private static final Interpolator ANGLE_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator SWEEP_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * The drawn arc never goes below 30 degrees, and in either mode it spans 30 to 330 degrees.
     */
    private static final int MIN_SWEEP_ANGLE = 30;

    private final RectF mBounds = new RectF();

    private Paint mPaint;
    private float mBorderWidth;
    private int mColor;
    private int mAngleAnimatorDuration;
    private int mSweepAnimatorDuration;
    private boolean isStrokeRound;

    private ObjectAnimator mObjectAnimatorAngle;
    private ObjectAnimator mObjectAnimatorSweep;
    /**
     * True while the arc grows from its tail; false while its tail catches up with its head.
     */
    private boolean mModeAppearing = true;
    /**
     * Moves the arc's start back by 60 degrees on each return to growing, so the next growth
     * starts where the last shrink ended.
     */
    private float mCurrentGlobalAngleOffset;
    private float mCurrentGlobalAngle;
    private float mCurrentSweepAngle;
    private boolean mRunning;

    /**
     * Connects the angle animator to setCurrentGlobalAngle, which redraws on every frame.
     */
    private Property<CustomProgress, Float> mAngleProperty = new Property<CustomProgress, Float>(Float.class, "angle") {
        @Override
        public Float get(CustomProgress object) {
            return object.getCurrentGlobalAngle();
        }

        @Override
        public void set(CustomProgress object, Float value) {
            object.setCurrentGlobalAngle(value);
        }
    };

    /**
     * Connects the sweep animator to setCurrentSweepAngle, which redraws on every frame.
     */
    private Property<CustomProgress, Float> mSweepProperty = new Property<CustomProgress, Float>(Float.class, "arc") {
        @Override
        public Float get(CustomProgress object) {
            return object.getCurrentSweepAngle();
        }

        @Override
        public void set(CustomProgress object, Float value) {
            object.setCurrentSweepAngle(value);
        }
    };

    public CustomProgress(Context context) {
        this(context, null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final float density = context.getResources().getDisplayMetrics().density;
        TypedArray a;

        a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgress, defStyle, 0);
        // The default stroke is 3 dp turned to pixels with the screen density, e.g. 9 px at a
        // density of 3.
        mBorderWidth = a.getDimension(R.styleable.CustomProgress_cp_borderWidth, density * DEFAULT_STROKE_WIDTH);
        mColor = a.getColor(R.styleable.CustomProgress_cp_color, context.getResources().getColor(R.color.theme_color));
        mAngleAnimatorDuration = a.getInt(R.styleable.CustomProgress_cp_angleDuration, ANGLE_ANIMATOR_DURATION);
        mSweepAnimatorDuration = a.getInt(R.styleable.CustomProgress_cp_sweepDuration, SWEEP_ANIMATOR_DURATION);
        isStrokeRound = a.getBoolean(R.styleable.CustomProgress_cp_strokeRound, false);
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        if (isStrokeRound) {
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mColor);

        setupAnimations();

    }

    /**
     * The running flag makes repeated starts do nothing, so attaching and becoming visible do not
     * restart the animators twice.
     */
    private void start() {
        if (!isRunning()) {
            mRunning = true;
            mObjectAnimatorAngle.start();
            mObjectAnimatorSweep.start();
            invalidate();
        }
    }

    private void stop() {
        if (isRunning()) {
            mRunning = false;
            mObjectAnimatorAngle.cancel();
            mObjectAnimatorSweep.cancel();
            invalidate();
        }
    }

    private boolean isRunning() {
        return mRunning;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        start();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBounds.left = mBorderWidth / 2f + .5f;
        mBounds.right = w - mBorderWidth / 2f - .5f;
        mBounds.top = mBorderWidth / 2f + .5f;
        mBounds.bottom = h - mBorderWidth / 2f - .5f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // While growing, the arc runs from the start for sweep + 30 degrees. While shrinking, the
        // start moves forward by the sweep and the length is 330 - sweep. At the end of a shrink
        // the start is G - offset + 300 with 30 degrees left. The next growth starts at G -
        // (offset + 60), which is the same point modulo 360.
        float startAngle = mCurrentGlobalAngle - mCurrentGlobalAngleOffset;
        float sweepAngle = mCurrentSweepAngle;
        if (mModeAppearing) {
            sweepAngle += MIN_SWEEP_ANGLE;
        } else {
            startAngle += sweepAngle;
            sweepAngle = 360 - sweepAngle - MIN_SWEEP_ANGLE;
        }
        canvas.drawArc(mBounds, startAngle, sweepAngle, false, mPaint);
    }

    /**
     * Offsetting only on the switch back to growing keeps the start steady when growth turns to
     * shrinking, since both then draw 330 degrees from the same start.
     */
    private void toggleAppearingMode() {
        mModeAppearing = !mModeAppearing;
        if (mModeAppearing) {
            mCurrentGlobalAngleOffset = (mCurrentGlobalAngleOffset + MIN_SWEEP_ANGLE * 2) % 360;
        }
    }

    private void setupAnimations() {
        // With a single value, the animator reads its start value through the property's getter,
        // which is 0 at first, and runs to 360 with a steady interpolator, restarting forever.
        mObjectAnimatorAngle = ObjectAnimator.ofFloat(this, mAngleProperty, 360);
        mObjectAnimatorAngle.setInterpolator(ANGLE_INTERPOLATOR);
        mObjectAnimatorAngle.setDuration(mAngleAnimatorDuration);
        mObjectAnimatorAngle.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimatorAngle.setRepeatCount(ObjectAnimator.INFINITE);
        // Sweeps up to 360 - 60 = 300, so the drawn length, which adds 30 or subtracts from 330,
        // stays between 30 and 330.
        mObjectAnimatorSweep = ObjectAnimator.ofFloat(this, mSweepProperty, 360 - 2 * MIN_SWEEP_ANGLE);
        mObjectAnimatorSweep.setInterpolator(SWEEP_INTERPOLATOR);
        mObjectAnimatorSweep.setDuration(mSweepAnimatorDuration);
        mObjectAnimatorSweep.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimatorSweep.setRepeatCount(ObjectAnimator.INFINITE);
        mObjectAnimatorSweep.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each completed sweep switches between growing and shrinking.
                toggleAppearingMode();
            }
        });
    }

    /**
     * Set the progress view's color.
     *
     * @param color the color to be set
     */
    public void setColor(final int color) {
        mColor = color;
        mPaint.setColor(mColor);
        invalidate();
    }

    /**
     * Set the progress view's border width.
     *
     * @param width the width to be set in pixel
     */
    public void setBorderWidth(final float width) {
        mBorderWidth = width;
        mPaint.setStrokeWidth(mBorderWidth);
        invalidate();
    }

    /**
     * Set the progress view's angle animator's animation duration.
     *
     * @param duration the duration of the angle animator
     */
    public void setAngleAnimatorDuration(final int duration) {
        mAngleAnimatorDuration = duration;
        // Sets the duration on the existing animator, and so affects later runs of it.
        mObjectAnimatorAngle.setDuration(mAngleAnimatorDuration);
        invalidate();
    }

    /**
     * Set the progress view's sweep animator's animation duration.
     *
     * @param duration the duration of the sweep animator
     */
    public void setSweepAnimatorDuration(final int duration) {
        mSweepAnimatorDuration = duration;
        mObjectAnimatorSweep.setDuration(mSweepAnimatorDuration);
        invalidate();
    }

    public void setCurrentGlobalAngle(float currentGlobalAngle) {
        mCurrentGlobalAngle = currentGlobalAngle;
        invalidate();
    }

    public float getCurrentGlobalAngle() {
        return mCurrentGlobalAngle;
    }

    public void setCurrentSweepAngle(float currentSweepAngle) {
        mCurrentSweepAngle = currentSweepAngle;
        invalidate();
    }

    public float getCurrentSweepAngle() {
        return mCurrentSweepAngle;
    }

}
