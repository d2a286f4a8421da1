/*
 * A calendar decorator that paints a blue background behind the day that matches the current
 * device date and marks it selected. isToday compares the year, the month and the day of the month
 * against a new Calendar on each check, so the decorated day follows the clock whenever the
 * decorators are checked again.
 */
package com.cysarex.ichebao.view.calendar;

import android.graphics.Color;

import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.utils.DisplayUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.BackgroundSpan;

import java.util.Calendar;

public class TodayDecorator implements DayViewDecorator {
    private static final int BLUE = Color.parseColor("#00aaff");
    private static final int RADIUS = DisplayUtil.dip2px(IchebaoApplication.getInstance().getApplicationContext(),10f);


    @Override public boolean shouldDecorate(CalendarDay day) {
        return isToday(day);
    }

    @Override public void decorate(DayViewFacade view) {
        view.addSpan(new BackgroundSpan(RADIUS, BLUE));
        view.setSelected(true);
    }

    /**
     * Returns false at the first field that differs. Example: the same month and day in another
     * year fail at the YEAR check. Both dates are read through Calendar fields, so time zone
     * settings affect the result.
     */
    private boolean isToday(CalendarDay day){
        Calendar rightnow = Calendar.getInstance();

        Calendar inCal = day.getCalendar();
        if(rightnow.get(Calendar.YEAR) != inCal.get(Calendar.YEAR)){
            return false;
        }

        if(rightnow.get(Calendar.MONTH) != inCal.get(Calendar.MONTH)){
            return false;
        }

        if(rightnow.get(Calendar.DAY_OF_MONTH) != inCal.get(Calendar.DAY_OF_MONTH)){
            return false;
        }

        return true;
    }

}
