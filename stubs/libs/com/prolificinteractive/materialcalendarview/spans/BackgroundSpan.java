// Stand-in for a material-calendarview span missing from 1.4.3: fills a circle of the given radius
// and colour behind the day's text, centred on the text line.
package com.prolificinteractive.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class BackgroundSpan implements LineBackgroundSpan {
    private final float radius;
    private final int color;

    public BackgroundSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, radius, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
