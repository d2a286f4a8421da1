/*
 * A calendar decorator that paints an orange round background behind each day added through
 * addDate and marks those days selected. The days are kept in a HashSet, so adding a day twice
 * keeps one entry. clear empties the set, and contain gives the same membership test to callers
 * outside the calendar.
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

public class MileageDecorator implements DayViewDecorator {
    private static final int ORANGE = Color.parseColor("#fe8b00");
    /**
     * Converted from 10 dp only once, when the class is first initialized, through
     * IchebaoApplication.getInstance().
     */
    private static final int RADIUS = DisplayUtil.dip2px(IchebaoApplication.getInstance().getApplicationContext(),10f);

    /**
     * Lookups depend on CalendarDay equality, so a day matches by its value and not by being the
     * same object.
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
        view.addSpan(new BackgroundSpan(RADIUS, ORANGE));
        // Besides the background, this marks the day selected, so its selected-state styling also
        // applies.
        view.setSelected(true);
    }

    public boolean contain(CalendarDay day) {
        return dates.contains(day);
    }
}
