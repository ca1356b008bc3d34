// Stand-in for the Megvii ID-card demo view (com.megvii.idcard.util.IDCardIndicator): not served here.
// It draws the card frame (ID-card ratio 85.6:54) centred in the view, dimming the outside.
package com.megvii.idcard.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IDCardIndicator extends View {
    private static final float CARD_RATIO = 85.6f / 54f;
    private static final float WIDTH_FRACTION = 0.8f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();

    public IDCardIndicator(Context context) {
        super(context);
    }

    public IDCardIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The card frame as fractions (0..1) of the view's width and height. */
    public RectF getPosition() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return new RectF(0.1f, 0.1f, 0.9f, 0.9f);
        }
        float cw = Math.min(w * WIDTH_FRACTION, h * WIDTH_FRACTION * CARD_RATIO);
        float ch = cw / CARD_RATIO;
        return new RectF((w - cw) / 2 / w, (h - ch) / 2 / h, (w + cw) / 2 / w, (h + ch) / 2 / h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF p = getPosition();
        int w = getWidth(), h = getHeight();
        frame.set(p.left * w, p.top * h, p.right * w, p.bottom * h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
