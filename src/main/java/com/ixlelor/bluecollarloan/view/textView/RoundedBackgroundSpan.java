/*
 * Draws a run of text over a filled rounded rectangle instead of letting the text render normally.
 * getSize reports the measured width of the character range, rounded to whole pixels, and does not
 * change the font metrics. draw fills a rectangle of that same width from the line's top to its
 * bottom, then draws the text on top using the same Paint.
 */
package com.ixlelor.bluecollarloan.view.textView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int mTextColor;
    private final int mBgColor;
    private final float mBgRadius;

    public RoundedBackgroundSpan(final int textColor, final int bgColor, final float bgRadius) {
        super();
        this.mTextColor = textColor;
        this.mBgColor = bgColor;
        this.mBgRadius = bgRadius;
    }

    private float MeasureText(Paint paint,CharSequence text,int start,int end){
        return paint.measureText(text, start, end);
    }
    @Override
    public int getSize(@NonNull final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        // fm is left untouched, so the line keeps the height the paint's own metrics give it.
        return Math.round(MeasureText(paint,text,start,end));
    }

    @Override
    public void draw(@NonNull final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, @NonNull final Paint paint) {

        // The width is measured again here, unrounded, so the background spans the same range of
        // text that getSize sized.
        final RectF rect = new RectF(x, top, x + MeasureText(paint, text, start, end), bottom);
        // The shared Paint's color is overwritten twice, first for the fill and then for the text.
        // The fill must come first so the text ends up on top of it.
        paint.setColor(mBgColor);
        canvas.drawRoundRect(rect, mBgRadius, mBgRadius, paint);
        paint.setColor(mTextColor);
        canvas.drawText(text, start, end, x, y, paint);
    }
}
