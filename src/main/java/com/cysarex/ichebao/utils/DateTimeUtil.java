/*
 * Formats and parses dates with a new SimpleDateFormat on each call, and builds month boundaries
 * and comparisons on Calendar. getCalendar parses day strings. The month helpers clone the
 * Calendar they are given and format the result through getCalendarStr.
 */
package com.cysarex.ichebao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Days go to and from the server as yyyy-MM-dd in the default time zone.
 */
public class DateTimeUtil {
    /**
     * Used by every day-level helper here; the methods that take a String format accept any
     * pattern.
     */
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * Returns null for a null date.
     */
    public static String getDate(Date date, String format) {
        if (date == null) {
            return null;
        }
        // SimpleDateFormat keeps parse state, so one shared instance would give wrong results
        // across threads; a new one per call avoids that.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Returns null for an empty or unparsable string.
     */
    public static Date getDate(String date, String format) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            // parse is lenient by default, so an out-of-range day rolls into the next month
            // instead of returning null. Text after the matched pattern is ignored.
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * yyyy-MM-dd to a Calendar at the start of that day; null when unparsable.
     */
    public static Calendar getCalendar(String date) {
        Date d = getDate(date, DAY_FORMAT);
        if (d == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    /**
     * calendar must not be null.
     */
    public static String getCalendarStr(Calendar calendar) {
        return getDate(calendar.getTime(), DAY_FORMAT);
    }

    public static String getFirstDayOfThisMonth() {
        return getFirstDayOfThisMonth(Calendar.getInstance());
    }

    /**
     * First day of the calendar's month; the calendar itself is not changed.
     */
    public static String getFirstDayOfThisMonth(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return getCalendarStr(c);
    }

    /**
     * Last day of the calendar's month; the calendar itself is not changed.
     */
    public static String getLastDayOfThisMonth(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        // getActualMaximum follows the calendar's own year and month, so February gives 29 in a
        // leap year and 28 otherwise.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getCalendarStr(c);
    }

    /**
     * True when the yyyy-MM-dd day lies in a month before the current one; false when unparsable.
     */
    public static boolean isBeforeCurrentMonth(String date) {
        Calendar calendar = getCalendar(date);
        if (calendar == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Year and month are folded into one count. December of year y is y*12+11, which is below
        // January of y+1, (y+1)*12+0.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH)
                < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }
}
