/*
 * A calendar decorator that marks each day found in an InsuranceEffectDates set with an orange
 * InsuranceSpan. Until setEffectDates receives a non-null value, no day is decorated.
 */
package com.cysarex.ichebao.view.calendar;

import android.graphics.Color;

import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.model.InsuranceEffectDates;
import com.cysarex.ichebao.utils.DisplayUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class InsuranceDecorator implements DayViewDecorator {
    private static final int ORANGE = Color.parseColor("#fe8b00");

    private InsuranceEffectDates effectDates;

    /**
     * shouldDecorate reads this field each time it is called, so a new set only affects days
     * checked after the change.
     */
    public void setEffectDates(InsuranceEffectDates effectDates) {
        this.effectDates = effectDates;
    }


    @Override public boolean shouldDecorate(CalendarDay day) {
        if(null == this.effectDates){
            return false;
        }

        return this.effectDates.contains(day);
    }

    @Override public void decorate(DayViewFacade view) {
        // Builds a new span on every call and passes 2.5 dp, converted to pixels through the
        // application instance.
        view.addSpan(new InsuranceSpan(DisplayUtil.dip2px(IchebaoApplication.getInstance(), 2.5f), ORANGE));
    }
}
