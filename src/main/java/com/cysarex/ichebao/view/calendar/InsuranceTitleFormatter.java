/*
 * Formats the calendar title as year/month, with an optional second line holding tail text that is
 * smaller and gray. The tail comes from the constructor or from setTail; a null or empty tail
 * gives the plain date string.
 */
package com.cysarex.ichebao.view.calendar;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class InsuranceTitleFormatter implements TitleFormatter {
    private String tail;

    public InsuranceTitleFormatter(String tail){
        this.tail = tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    /**
     * Formats with the "yyyy/MM" pattern in the default locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM", Locale.getDefault());

    @Override
    public CharSequence format(CalendarDay day) {

        String s = dateFormat.format(day.getDate());

        if(!TextUtils.isEmpty(this.tail)){

            // With a four-digit year, s is always 7 characters long. For a 3-character tail,
            // startpos is 7 and endpos is 7 + 3 + 1 = 11. That is the full length of the joined
            // text, because the +1 counts the newline.
            int startpos = s.length();
            int endpos = s.length() + this.tail.length() + 1;

            SpannableString ss = new SpannableString(s+"\n"+this.tail);
            // The second argument true means the sizes are in dp: 16 dp for the date, and 10 dp
            // for the newline and the tail.
            ss.setSpan(new AbsoluteSizeSpan(16, true), 0, startpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(10, true), startpos, endpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A normal-style span covers the whole title, and the light-gray color covers only the
            // tail line.
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, endpos,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.LTGRAY),startpos, endpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ss;
        }else{
            return s;
        }

    }


}
