// Stand-in for material-calendarview 1.4.3's TitleChanger (this class takes the library's place).
// 1.4.3 writes the month title only when the shown month changes, so a title formatter set for the
// month on show (InsuranceTitleFormatter, once the insured period has arrived) would not appear
// until the user pages. This one writes the title on every change, without the slide animation.
package com.prolificinteractive.materialcalendarview;

import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

class TitleChanger {
    private final TextView title;
    private TitleFormatter titleFormatter;
    private int orientation;

    public TitleChanger(TextView title) {
        this.title = title;
    }

    public void change(CalendarDay currentMonth) {
        // A null month keeps the current title. Any other month sets the text at once, even when
        // the month shown has not changed.
        if (currentMonth != null) title.setText(titleFormatter.format(currentMonth));
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    // The slide's direction came from the month paged from; with no slide it is not needed.
    public void setPreviousMonth(CalendarDay previousMonth) {
    }
}
