/*
 * Draws a credit dial: a 226-degree arc with a brighter progress arc over it, labels from "0k" up
 * to mMaxCredit "k" spaced along the outside of the arc, and an indicator bitmap turned and placed
 * at the current progress. Progress is a fraction from 0 to 1 held in mProgress and read by
 * onDraw. It can be set at once through setProgressImmediately, or eased in by an ObjectAnimator
 * that writes it through setP on each frame. Either way the registered listener is told the
 * matching credit amount as text.
 */
package com.ixlelor.bluecollarloan.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;

@SuppressWarnings("AlibabaAvoidHungarianNotation")
public class CreditDialView extends View {
    private final static String TAG = "CreditDialView";

    private Paint mProgressArcPaint;
    private Paint mBgArcPaint;
    private Paint mTextPaint;
    private Paint mIndicatorPaint;
    private RectF mArcRectF;
    private Bitmap mIndicatorBitmap;
    private Matrix mIndicatorMatrix;

    private Context mContext;

    private PointF mArcCenter;

    private float mTextSize;

    private Path mCirclePath;

    /**
     * The arc spans 226 degrees, leaving a 134-degree gap at the bottom, split as 67 degrees on
     * either side of straight down.
     */
    private final float mArcDegree = 226f;

    /**
     * The label path runs this many degrees past each end of the arc, so the first and last labels
     * are not clipped at the arc's ends.
     */
    private final float mTextArcDelta = 1f;

    private long mDuration;

    private float mStartArc;//开始绘制时的圆弧位置

    public int mMaxCredit = 15;

    private OnProgressChangedListener mOnProgressChangedListener;

    private float mProgress = 0.8f;

    /**
     * Scales the progress arc's sweep and the indicator's position, but not the indicator's
     * rotation; at progress 1 the sweep is 226 * 0.982 ≈ 221.9 degrees rather than 226.
     */
    private float offset = 0.982f;

    private boolean isDefault;

    private float mTextSizeSp = 9;

    public interface OnProgressChangedListener {
        void onProgressChange(String progress, int degree);
    }

    public CreditDialView(Context context) {
        this(context, null);
    }

    public CreditDialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        setLayerType(LAYER_TYPE_SOFTWARE, null);


        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CreditDialView, defStyleAttr, 0);
        // The attribute's default of 0 replaces the 0.8 field initializer, so a view with no
        // cdv_progress starts empty.
        mProgress = ta.getFloat(R.styleable.CreditDialView_cdv_progress, 0);
        ta.recycle();

        init();
    }

    private void init() {
        // In drawArc angles, 0 is at three o'clock and angles grow clockwise, so 90 is straight
        // down; 90 + 67 = 157 puts the start at the lower left, and 157 + 226 = 383, which is 23
        // degrees, at the lower right.
        mStartArc = 90f + 67f;

        mProgressArcPaint = new Paint();
        mProgressArcPaint.setStyle(Paint.Style.STROKE);
        mProgressArcPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2f));
        mProgressArcPaint.setAntiAlias(true);
        mProgressArcPaint.setColor(Color.WHITE);
        mProgressArcPaint.setAlpha(200);

        mBgArcPaint = new Paint(mProgressArcPaint);
        mBgArcPaint.setAlpha(60);

        mTextSize = ScreenUtils.dp2px(getContext(), mTextSizeSp);
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAlpha(150);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);

        mIndicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_credit_indicator, null);
        mIndicatorMatrix = new Matrix();

        mCirclePath = new Path();

        mIndicatorPaint = new Paint();
    }

    /**
     * Negative values become 0; values above 30 are logged and ignored, keeping the old maximum;
     * anything else is stored and the dial redrawn.
     */
    public void setMaxCredit(int maxCredit) {
        if (maxCredit < 0) {
            maxCredit = 0;
        }

        if (maxCredit > 30) {
            Log.e(TAG, "setMaxCredit----->表盘最大值不能超过30K");
            return;
        } else {
            this.mMaxCredit = maxCredit;
        }
        invalidate();
    }

    public int getMaxCredit() {
        return this.mMaxCredit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //圆心
        float radius = (getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) / 2.0F;
        // The centre and the arc rectangle are built on the first draw and then kept, so they
        // follow the measured size and padding of that draw.
        if (mArcCenter == null) {
            mArcCenter = new PointF(getPaddingLeft() + radius, getPaddingTop() + radius);
        }

        //圆弧的矩形区域
        if (mArcRectF == null) {
            mArcRectF = new RectF(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(),
                    getPaddingTop() + radius * 2 + getPaddingBottom());
        }

        //1. 绘制圆弧
        //当前进度的圆弧
        canvas.drawArc(mArcRectF, mStartArc, mProgress * mArcDegree * offset, false, mProgressArcPaint);
        //背景圆弧
        canvas.drawArc(mArcRectF, mStartArc, mArcDegree, false, mBgArcPaint);


        //2. 绘制文本
        mCirclePath.reset();
        // The text path is rebuilt on every draw from the same rectangle, widened by mTextArcDelta
        // at each end.
        mCirclePath.addArc(mArcRectF, mStartArc - mTextArcDelta, mArcDegree + mTextArcDelta * 2);

        //被分成的弧度数
        int spaceNum = mMaxCredit;

        //文字与圆弧的间距
        float textMargin = ScreenUtils.dp2px(getContext(), 5f);

        //文字所在圆弧的长度
        double lenArc = 2 * Math.PI * (textMargin / 2 + radius + mTextSize / 2) * mArcDegree / 360;
        //可用于文字和间距的总长
        float totalWidth = (float) (lenArc - 5 * textMargin);

        // Sums the widths of all mMaxCredit + 1 labels so the leftover length can be shared among
        // the mMaxCredit gaps between them.
        float textWidth = 0L;

        //文字总长
        for (int i = 0; i <= mMaxCredit; i++) {
            String tmpText = get2WidthText(i);
            textWidth += getTextWidth(mTextPaint, tmpText);
        }

        // Spreads the leftover length evenly, e.g. 16 labels for a maximum of 15 share 15 gaps; a
        // maximum of 0 or labels longer than the space both give no gap.
        float spaceLen = spaceNum != 0 ? (totalWidth - textWidth) / spaceNum : 0;
        if (spaceLen < 0) {
            spaceLen = 0;
        }

        float hOffset = 0;

        for (int i = 0; i <= mMaxCredit; i++) {
            String tmpText = get2WidthText(i);
            // Each label starts where the previous label and its gap ended; the negative vertical
            // offset moves the text textMargin pixels off the arc, so it sits beside the stroke
            // instead of on it.
            canvas.drawTextOnPath(tmpText, mCirclePath, hOffset, -textMargin, mTextPaint);
            hOffset += (getTextWidth(mTextPaint, tmpText) + spaceLen);
        }

        //3. 绘制指示图标
        mIndicatorMatrix.reset();
        // Builds the indicator's transform: half scale, then a turn about the bitmap's top-left
        // corner, then a shift that moves that corner to a point just outside the arc.
        mIndicatorMatrix.setScale(0.5f, 0.5f);
        // 0 在正下位置，顺时针增长
        float extraRotateDegree = (int) (67F + mProgress * mArcDegree);
        // The rotation uses the whole-degree angle without the offset factor, so it can differ
        // slightly from the position angle below.
        mIndicatorMatrix.preRotate(extraRotateDegree - 180f);

        // The angle is measured from straight down and grows clockwise, matching the arc's start
        // at 67 degrees past the bottom.
        float indicatorDegree = 67F + mProgress * mArcDegree * offset;
        // 在图片完成旋转和缩放后，平移到达指定位置
        float translateX = (float) (mArcCenter.x - Math.sin(Math.toRadians(indicatorDegree)) * radius * 1.04f);
        // The point lies at 1.04 times the radius from the centre; at progress 0 the angle is 67
        // degrees, giving about (cx - 0.957r, cy + 0.406r), the lower-left start of the arc.
        float translateY = (float) (mArcCenter.y + Math.cos(Math.toRadians(indicatorDegree)) * radius * 1.04f);

        mIndicatorMatrix.postTranslate(translateX, translateY);

        canvas.drawBitmap(mIndicatorBitmap, mIndicatorMatrix, mIndicatorPaint);
    }

    /**
     * Clamps the target to [0, 1], logging when it is out of range, and animates from the current
     * progress; a call that equals the current value does nothing.
     */
    private void setProgress(float progress) {
        if (mProgress != progress) {

            float toProgress;

            if (progress < 0) {
                Log.e(TAG, "setProgress----->表盘数据不能为负数！");
                toProgress = 0;
            } else if (progress > 1) {
                Log.e(TAG, "setProgress----->表盘数据超过最大值！");
                toProgress = 1;
            } else {
                toProgress = progress;
            }

            // The name "p" must match setP, which the animator calls, so mProgress moves on each
            // frame: the credit below is reckoned from the starting value.
            final float fromProgress = mProgress;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "p", mProgress, toProgress);
            // The duration grows with the distance, 3000 ms for the full range, e.g. from 0.2 to
            // 0.8 takes 1800 ms.
            float value = Math.abs(toProgress - mProgress) * 3000;
            animator.setDuration((long) value);
            animator.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // A quarter sine wave eases out: halfway through the time the fraction is
                    // about 0.707.
                    float radioValue = (float) Math.sin(input * (Math.PI / 2));

                    if (mOnProgressChangedListener != null) {
                        // Reports the credit reached so far as maximum * 1000 * the eased value
                        // between the start and the requested progress, with two decimals; both
                        // callers here pass -1 as the degree.
                        String credit = String.format("%.2f", mMaxCredit * 1000 * (fromProgress + (progress - fromProgress) * radioValue));
                        mOnProgressChangedListener.onProgressChange(credit, -1);
                    }
                    return radioValue;
                }
            });
            animator.start();
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.mOnProgressChangedListener = listener;
    }

    /**
     * Adds up each character's width rounded up to a whole pixel, so glyphs of 5.2 and 6.1 give
     * 13; null or empty text gives 0.
     */
    public static float getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet = (int) (iRet + Math.ceil(widths[j]));
            }
        }
        return iRet;
    }

    /**
     * Pads single-digit labels from 1 to 9 with two leading spaces; 0 and values from 10 up are
     * left as they are.
     */
    private String get2WidthText(int value) {
        String tmpText = value + "k";
        if (value < 10 && value > 0) {
            tmpText = "  " + tmpText;  //填充宽度一致
        }
        return tmpText;
    }

    /**
     * Stores the value unclamped and asks for a redraw.
     */
    public void setP(float value) {
        this.mProgress = value;
        invalidate();
    }

    public float getProgress() {
        return this.mProgress;
    }

    /**
     * Sets the progress with no animation and reports the credit at once. The text is built from
     * the argument as passed: with a maximum of 15, a progress of 0.5 gives "7500", while 0.12345
     * gives "1851.75". The stored progress is clamped to [0, 1].
     */
    public void setProgressImmediately(float progress) {
        float credit = mMaxCredit * 1000 * progress;
        String text = "";
        if (credit - (int) credit > 0) {
            text = String.format("%.2f", credit);
        } else {
            text = String.valueOf((int) credit);
        }
        this.mProgress = progress < 0 ? 0 : (progress > 1 ? 1 : progress);
        invalidate();
        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChange(text, -1);
        }
    }

    public void setProgressDefault(float progress) {
        setProgress(progress);
    }

    /**
     * Chooses the immediate path or the animated path, which goes through setProgressDefault to
     * the private setProgress.
     */
    public void setProgress(float progress, boolean immediate) {
        if (immediate) {
            setProgressImmediately(progress);
        } else {
            setProgressDefault(progress);
        }
    }
}
