/*
 * A calendar day decorator that applies to every day. It sets one drawable, loaded from resources
 * once in the constructor, as each day's selection background.
 */
package com.cysarex.ichebao.view.calendar;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.cysarex.ichebao.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Gives every day a transparent selection drawable, so a selected day shows only its spans.
 */
public class SelectorDecorator implements DayViewDecorator {
    private final Drawable drawable;

    public SelectorDecorator(Activity context) {
        drawable = context.getResources().getDrawable(R.drawable.shape_transparent);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true for every day means the drawable replaces the selection background of all
        // days alike.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}
