// Stand-in for com.gc.materialdesign.views.ProgressBarCircularIndetermininate (navasmdc's
// MaterialDesignLibrary, not served by any registry): a plain spinner, an arc that turns while the
// view is shown.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a fixed-colour three-quarter arc that turns once per second and posts another redraw each
 * frame while visible; it reads no layout attributes.
 */
public class ProgressBarCircularIndetermininate extends View {
    private static final long TURN_MS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressBarCircularIndetermininate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 360f * (SystemClock.uptimeMillis() % TURN_MS) / TURN_MS;
        canvas.drawArc(bounds, start, 270f, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
