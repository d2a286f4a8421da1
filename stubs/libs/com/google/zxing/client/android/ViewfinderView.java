// Stand-in for the zxing Android client's ViewfinderView: a plain view that draws its tip text, with no
// camera frame behind it.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tip;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTipString(String tip) {
        this.tip = tip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tip != null) {
            canvas.drawText(tip, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
