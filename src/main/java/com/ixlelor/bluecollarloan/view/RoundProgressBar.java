/*
 * A view that draws a filled circle with an optional centred label and a progress ring around it.
 * In STROKE style the ring shows the part not yet done and the label is drawn. In FILL style a
 * wedge grows clockwise from 12 o'clock and no label is drawn. Attributes set the colours, sizes,
 * max and style, and the setters redraw after each change. The colour and text setters rebuild
 * every paint through initPaint.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlelor.bluecollarloan.R;

public class RoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mTextPaint;

    /**
     * 圆环颜色
     */
    private int mRoundProgressColor;

    /**
     * 圆的填充颜色
     */
    private int mRoundColor;

    /**
     * 中间文字的颜色
     */
    private int mTextColor;

    /**
     * 中间文字的字体大小
     */
    private float mTextSize;

    /**
     * 显示圆的半径
     */
    private float mRadius;

    /**
     * 显示圆环的半径
     */
    private float mRingRadius;

    /**
     * Never null: initAttrs falls back to "" and setCenterText ignores null.
     */
    private CharSequence mCenterText;

    /**
     * 进度边圆的宽度
     */
    private float mStrokeWidth;


    /**
     * 圆环的形状
     */
    private int mStyle;

    /**
     * Values for mStyle. In onDraw, any other value draws only the circle.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * 中心文字宽度
     */
    private float mTxtWidth;
    /**
     * 中心文字高度
     */
    private float mTxtHeight;

    /**
     * 最大进度
     */
    private int mMax;
    /**
     * 当前进度
     */
    private int mProgress;
    /**
     * 是否显示中间的文字
     */
    private boolean mTextIsDisplayable;

    /**
     * x轴和y轴中心点
     */
    private int mXCenter;
    private int mYCenter;

    /**
     * Reused by onDraw on each frame to hold the square the ring is drawn in.
     */
    private RectF mOval;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCirclePaint = new Paint();
        mTextPaint = new Paint();
        mOval = new RectF();
        /**
         * 获取所有自定义属性及其默认值
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        initAttrs(typedArray);
        initPaint();
        /**
         *圆环中间可以填上文字 获取中间文字的高度
         */
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // The ascent is negative, so descent - ascent is the full line height. onDraw uses a third
        // of it to move the baseline below the centre.
        mTxtHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // A stroke is centred on its path, so adding half the width puts the ring's inner edge on
        // the circle's edge. Radius 20 with stroke 2 gives 21, and the ring covers 20 to 22.
        mRingRadius = mRadius + mStrokeWidth / 2;
        typedArray.recycle();
    }

    private void initPaint() {
        /**
         * 默认背景颜色
         */
        mCirclePaint.setColor(mRoundColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);

        /**
         * 圆弧进度画笔
         */
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRoundProgressColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        /**
         * 初始化中间文字的画笔
         */
        mTextPaint.setStrokeWidth(0);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
    }


    /**
     * Reads attributes with defaults: max 100, text shown, and style STROKE.
     */
    private void initAttrs(TypedArray typedArray) {
        // The defaults 14, 20 and 2 are pixels, not dp.
        mRoundProgressColor = typedArray.getColor(R.styleable.RoundProgressBar_rpb_progressColor, getResources().getColor(R.color.theme_color));
        mRoundColor = typedArray.getColor(R.styleable.RoundProgressBar_rpb_roundColor, getResources().getColor(R.color.ad_round_stroke_color));
        mTextColor = typedArray.getColor(R.styleable.RoundProgressBar_rpb_textColor, getResources().getColor(R.color.ad_round_text_color));
        mTextSize = typedArray.getDimension(R.styleable.RoundProgressBar_rpb_textSize, 14f);
        CharSequence tmp = typedArray.getText(R.styleable.RoundProgressBar_rpb_text);
        mCenterText = tmp == null ? "" : tmp;
        mRadius = typedArray.getDimension(R.styleable.RoundProgressBar_rpb_radius, 20f);
        mStrokeWidth = typedArray.getDimension(R.styleable.RoundProgressBar_rpb_strokeWidth, 2f);
        mMax = typedArray.getInteger(R.styleable.RoundProgressBar_rpb_max, 100);
        mTextIsDisplayable = typedArray.getBoolean(R.styleable.RoundProgressBar_rpb_textDisplayable, true);
        mStyle = typedArray.getInt(R.styleable.RoundProgressBar_rpb_style, STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre comes from the current size on each draw. The class sets no size of its own,
        // so the layout decides it.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        /**
         * 画圆心
         */
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

        /**
         * 画中心文字
         */
        mTxtWidth = mTextPaint.measureText(mCenterText, 0, mCenterText.length());

        // In FILL style the wedge covers the middle, so the label is drawn only for STROKE.
        if (mTextIsDisplayable && mStyle == STROKE) {
            // The x value centres the text using its measured width.
            canvas.drawText(mCenterText.toString(), mXCenter - mTxtWidth / 2, mYCenter
                    + mTxtHeight / 3, mTextPaint);
        }

        /**
         * 画圆环
         */
        mOval.left = mXCenter - mRingRadius;
        // The square's side is 2 × mRingRadius around the centre.
        mOval.top = mYCenter - mRingRadius;
        mOval.right = mRingRadius + mXCenter;
        // 椭圆底部
        mOval.bottom = mYCenter + mRingRadius;

        /**
         * 根据进度画圆弧
         */
        // Integer math; a max of 0 draws as progress 0.
        int progressDegree = mMax > 0 ? mProgress * 360 / mMax : 0;
        // Sweeps are in degrees, measured clockwise from 3 o'clock, so -90 starts at 12 o'clock.
        switch (mStyle) {
            case STROKE: {
                // Draws the part not yet done, starting at the progress angle measured from 12
                // o'clock. With max 100 and progress 25, the arc starts at 0° and sweeps 270°.
                canvas.drawArc(mOval, progressDegree - 90, 360 - progressDegree, false, mRingPaint);
                break;
            }
            case FILL: {
                // Zero progress draws nothing. Otherwise, with max 100 and progress 25, the wedge
                // sweeps 90° from 12 o'clock. useCenter true closes it to the centre.
                if (0 != mProgress) {
                    /**
                     * 画实心圆的圆弧区域
                     */
                    canvas.drawArc(mOval, -90, progressDegree, true, mRingPaint);
                }
                break;
            }
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setCenterText(CharSequence text) {
        if (null != text) {
            mCenterText = text;
            invalidate();
        }
    }


    /**
     * Zero is allowed and draws as no progress. The new max does not clamp the current progress
     * and does not redraw.
     */
    public void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.mMax = max;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Negative values throw, and values above max are clamped. For example, with max 100,
     * setProgress(150) stores 100 and redraws.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress can not less than 0");
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress <= mMax) {
            mProgress = progress;
            invalidate();
        }
    }

    /**
     * 圆底颜色
     */
    public int getCircleColor() {
        return mRoundColor;
    }

    /**
     * The colour setters call initPaint, which rebuilds the ring paint and reapplies all colours
     * and the text size.
     */
    public void setCircleColor(int CircleColor) {
        this.mRoundColor = CircleColor;
        initPaint();
        invalidate();
    }

    /**
     * 进度条颜色
     */
    public int getCircleProgressColor() {
        return mRoundProgressColor;
    }

    public void setCircleProgressColor(int CircleProgressColor) {
        this.mRoundProgressColor = CircleProgressColor;
        initPaint();
        invalidate();
    }

    /**
     * 中间文字颜色
     */
    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        initPaint();
        invalidate();
    }

    /**
     * 中间文字大小
     */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        this.mTextSize = textSize;
        initPaint();
        // The line height is recomputed after the new size is applied to the paint, because label
        // centring depends on it.
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTxtHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        invalidate();
    }

    public float getRoundWidth() {
        return mRadius;
    }

    /**
     * Changes mRadius, the filled circle's radius, and moves the ring so it still sits just
     * outside it.
     */
    public void setRoundWidth(float roundWidth) {
        this.mRadius = roundWidth;
        mRingRadius = mRadius + mStrokeWidth / 2;
        invalidate();
    }
}
