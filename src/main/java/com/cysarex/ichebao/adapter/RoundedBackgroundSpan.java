/*
 * Draws a span of text as a tag inside a rounded rectangle with its own background colour, text
 * colour and text size. getSize and draw both measure the width with getTagWidth, so the reserved
 * space and the drawn box match. Padding sizes are turned from dp into pixels once, in the
 * constructor.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;

public class RoundedBackgroundSpan extends ReplacementSpan {
    private static final int CORNER_RADIUS = 12;
    private int mBackgroundColor;
    private int mTextColor;

    private float mTextSize;
    private float paddingX;
    private float paddingY;
    private float magicNumber;
    private float textHeightWrapping;

    public RoundedBackgroundSpan(Context context,
                                 int backgroundColor, int textColor, float textSize) {
        super();
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
        mTextSize = textSize;

        // Pixel sizes scale with xdpi over DENSITY_DEFAULT (160). Example: at an xdpi of 320, 12
        // dp gives 24 px.
        paddingX = convertDpToPx(context, 12);
        paddingY = convertDpToPx(context, 2);
        magicNumber = convertDpToPx(context, 2);
        textHeightWrapping = convertDpToPx(context, 4);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        Paint p = new Paint(paint);
        p.setTextSize(mTextSize);
        p.setColor(mBackgroundColor);

        // Box height is the text size plus padding and wrapping on both sides. Example: at an xdpi
        // of 320 with text size 30, that is 30 + 2·4 + 2·8, so the box ends 54 px below top.
        float bottom2 = top + textHeightWrapping + paddingY + mTextSize + paddingY + textHeightWrapping;

        canvas.drawRoundRect(new RectF(x, top, x + getTagWidth(text, start, end, p), bottom2),
                CORNER_RADIUS, CORNER_RADIUS, p);

        p.setColor(mTextColor);
        // Baseline is lifted above the box bottom by padding, wrapping and magicNumber. In the
        // same example that is 54 − 4 − 8 − 4, so the baseline sits 38 px below top.
        canvas.drawText(text, start, end, x + paddingX, bottom2 - paddingY
                - textHeightWrapping - magicNumber, p);
    }

    private int getTagWidth(CharSequence text, int start, int end, Paint p) {
        // Width is the measured text plus paddingX on each side, rounded to whole pixels.
        return Math.round(paddingX + p.measureText(text.subSequence(start, end).toString())
                + paddingX);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Paint p = new Paint(paint);
        p.setTextSize(mTextSize);
        return getTagWidth(text, start, end, p);
    }

    private int convertDpToPx(Context context, int dp) {
        return Math.round(dp
                * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
