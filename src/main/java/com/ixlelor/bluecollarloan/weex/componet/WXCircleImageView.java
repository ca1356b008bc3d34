/*
 * Draws its image clipped to the largest circle centred in the view, then strokes a ring on top
 * when a border width is set. The setters change the width or colour and request a redraw.
 */
package com.ixlelor.bluecollarloan.weex.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import com.taobao.weex.dom.WXDomObject;

/**
 * 圆形图片，可带描边
 */
public class WXCircleImageView extends ImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mBorderWidth;

    public WXCircleImageView(Context context, WXDomObject dom) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side: a 200x100 view gives centre (100,50) and radius 50.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps the ring
            // inside the clip. Width 4 with radius 50 draws at 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
