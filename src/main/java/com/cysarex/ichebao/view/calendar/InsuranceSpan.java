/*
 * Draws a filled circle below a calendar day's text line, using the paint the line hands in.
 */
package com.cysarex.ichebao.view.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * A dot of the given radius and colour under the day number, marking an insured day.
 */
public class InsuranceSpan implements LineBackgroundSpan {
    private final float radius;
    private final int color;

    public InsuranceSpan(int radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {
        int oldColor = paint.getColor();
        paint.setColor(color);
        // The centre x is the line's midpoint. The centre y sits one radius below bottom, so the
        // circle's top touches the line's bottom; e.g. bottom 40 and radius 4 give a centre at 44.
        canvas.drawCircle((left + right) / 2f, bottom + radius, radius, paint);
        // The colour is restored because the paint passed in is shared with the rest of the line's
        // drawing.
        paint.setColor(oldColor);
    }
}
