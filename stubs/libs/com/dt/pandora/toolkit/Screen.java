// Stand-in for the pandora toolkit's Screen: display size and dp-to-px conversion.
package com.dt.pandora.toolkit;

import android.content.Context;

public class Screen {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
