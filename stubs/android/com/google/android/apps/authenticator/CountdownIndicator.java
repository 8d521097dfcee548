// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// CountdownIndicator: a View that draws the remaining fraction of the time step as a pie in one solid colour.
package com.google.android.apps.authenticator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CountdownIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double phase;

    public CountdownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here; the Authenticator view takes its colour from the layout
        // attributes, which this stub ignores.
        paint.setColor(0xFF2E86DE);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Sets the remaining fraction, 1.0 full down to 0, and redraws. */
    public void setPhase(double phase) {
        // Clamps out-of-range values here, where the Authenticator view throws
        // IllegalArgumentException for a phase outside 0 to 1.
        this.phase = Math.max(0.0, Math.min(1.0, phase));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        oval.set(left, top, left + size, top + size);
        float sweep = (float) (360.0 * phase);
        canvas.drawArc(oval, 270f - sweep, sweep, true, paint);
    }
}
