/*
 * Converts density-independent pixels to whole pixels for the current screen.
 */
package com.cysarex.ichebao.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
        // 1.5 is 4.5, plus 0.5 is 5.0, which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
