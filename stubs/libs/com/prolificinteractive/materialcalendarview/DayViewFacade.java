// Stand-in for material-calendarview 1.4.3's DayViewFacade (this class takes the library's place),
// adding setSelected(boolean) which 1.4.3 lacks. It keeps every member the library's own
// CalendarPagerAdapter, CalendarPagerView and DayView call. A selected day has its label drawn in
// white, the text colour the calendar gives a checked (selected) day.
package com.prolificinteractive.materialcalendarview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import java.util.LinkedList;
import java.util.List;

public class DayViewFacade {
    private boolean isDecorated;
    private Drawable backgroundDrawable;
    private Drawable selectionDrawable;
    private final LinkedList<Span> spans = new LinkedList<>();
    private boolean daysDisabled;
    private boolean selected;

    DayViewFacade() {
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (drawable == null) throw new IllegalArgumentException("Cannot be null");
        backgroundDrawable = drawable;
        isDecorated = true;
    }

    public void setSelectionDrawable(Drawable drawable) {
        if (drawable == null) throw new IllegalArgumentException("Cannot be null");
        selectionDrawable = drawable;
        isDecorated = true;
    }

    public void addSpan(Object span) {
        spans.add(new Span(span));
        isDecorated = true;
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
        isDecorated = true;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        isDecorated = true;
    }

    // Clears the facade that the calendar reuses for each day.
    void reset() {
        backgroundDrawable = null;
        selectionDrawable = null;
        spans.clear();
        isDecorated = false;
        daysDisabled = false;
        selected = false;
    }

    // Adds this decorator's result onto the day's combined facade.
    void applyTo(DayViewFacade other) {
        if (selectionDrawable != null) other.setSelectionDrawable(selectionDrawable);
        if (backgroundDrawable != null) other.setBackgroundDrawable(backgroundDrawable);
        other.spans.addAll(spans);
        other.isDecorated |= isDecorated;
        other.daysDisabled = daysDisabled;
        // Unlike daysDisabled, where the last decorator applied decides, selected is OR-ed in:
        // once any decorator marks the day, it stays selected until reset.
        other.selected |= selected;
    }

    boolean isDecorated() {
        return isDecorated;
    }

    Drawable getSelectionDrawable() {
        return selectionDrawable;
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    // The spans DayView sets on the day's label, with the selected text colour last.
    List<Span> getSpans() {
        if (!selected) return spans;
        // A fresh copy is made, so repeated calls never add more white spans to the facade's own
        // list.
        List<Span> all = new LinkedList<>(spans);
        all.add(new Span(new ForegroundColorSpan(Color.WHITE)));
        return all;
    }

    public boolean areDaysDisabled() {
        return daysDisabled;
    }

    static class Span {
        final Object span;

        public Span(Object span) {
            this.span = span;
        }
    }
}
