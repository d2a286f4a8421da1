/*
 * A calendar decorator that paints a red round background behind each day added through addDate
 * and marks those days selected. The days live in a HashSet, so a duplicate add keeps one entry.
 * clear removes all of them, and contain repeats the membership test for other callers.
 */
package com.cysarex.ichebao.view.calendar;

import android.graphics.Color;

import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.utils.DisplayUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.BackgroundSpan;

import java.util.HashSet;

public class TrafficfinesDecorator implements DayViewDecorator {
    private static final int RED = Color.parseColor("#e04e44");
    /**
     * The 10 dp radius is converted to pixels only once, at class initialization, through
     * IchebaoApplication.getInstance().
     */
    private static final int RADIUS = DisplayUtil.dip2px(IchebaoApplication.getInstance().getApplicationContext(),10f);

    /**
     * Membership uses CalendarDay equality, so an equal day made elsewhere still matches.
     */
    private HashSet<CalendarDay> dates = new HashSet<>();

    public void addDate(CalendarDay day){
        dates.add(day);
    }

    public void clear(){
        dates.clear();
    }

    @Override public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override public void decorate(DayViewFacade view) {
        view.addSpan(new BackgroundSpan(RADIUS, RED));
        // Marks the day selected in addition to the red background span.
        view.setSelected(true);
    }

    public boolean contain(CalendarDay day) {
        return dates.contains(day);
    }
}
