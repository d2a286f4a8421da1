/*
 * Holds a policy period as two date-time strings and parses them lazily into start and end. It can
 * tell whether a calendar day falls inside the period and can format the period for display.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InsuranceEffectDates {

    @SerializedName("insuranceEffectiveDate")
    public String insuranceEffectiveDate;
    @SerializedName("insuranceExpiryDate")
    public String insuranceExpiryDate;
    /**
     * Parsed values filled on first use by contains or getEffectDesc; once both are set they are
     * not parsed again.
     */
    private Date start;
    private Date end;

    /**
     * The range is inclusive on both ends and compares the day's Date in milliseconds.
     */
    public boolean contains(CalendarDay date) {
        long timeMillis = date.getDate().getTime();
        if (start == null || end == null) {
            initLongTime();
        }
        return timeMillis >= start.getTime() && timeMillis <= end.getTime();
    }

    public String getEffectDesc() {
        if (start == null || end == null) {
            initLongTime();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return "保险时间：" + simpleDateFormat.format(start) + " 至 " + simpleDateFormat.format(end);
    }

    private void initLongTime() {
        // Both strings must match yyyy-MM-dd HH:mm:ss. A parse error is printed, and any field not
        // yet parsed stays unset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            start = simpleDateFormat.parse(insuranceEffectiveDate);
            end = simpleDateFormat.parse(insuranceExpiryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
