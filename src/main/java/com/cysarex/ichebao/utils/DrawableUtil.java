/*
 * Returns a tinted copy of a drawable resource. The drawable is mutated first so the tint does not
 * reach other uses of the same resource. It is then wrapped by DrawableCompat so that setTint also
 * works on older platform versions.
 */
package com.cysarex.ichebao.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    public static Drawable getDrawableHintColor(@NonNull Context context,
                                                @DrawableRes int id,
                                                @ColorRes int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                id).mutate());
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, color));
        return wrappedDrawable;
    }

    /**
     * Same steps as getDrawableHintColor, but it takes a resolved color int instead of a color
     * resource ID.
     */
    public static Drawable getDrawableHintColorInt(@NonNull Context context,
                                                   @DrawableRes int id,
                                                   int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                id).mutate());
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

}
