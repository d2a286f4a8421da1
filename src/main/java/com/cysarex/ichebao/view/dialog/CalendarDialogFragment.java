/*
 * Shows a month calendar in a dialog and marks days from the default vehicle's trip summary: red
 * where the day has traffic fines, orange where it only has mileage. On view creation, and again
 * on each month change, it asks IchebaoServer for the summary from the first to the last day of
 * that month. The subscriber adds those days to the two decorators and redraws them. Tapping a
 * marked day passes its Date to the registered OnDateSelectListener, and any tap dismisses the
 * dialog.
 */
package com.cysarex.ichebao.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.TripWithEffectDates;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.summary.DayTrip;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.DateTimeUtil;
import com.cysarex.ichebao.utils.DisplayUtil;
import com.cysarex.ichebao.view.calendar.SelectorDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.BackgroundSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import rx.Subscriber;

public class CalendarDialogFragment extends DialogFragment implements OnDateSelectedListener, OnMonthChangedListener {
    public interface OnDateSelectListener {
        void onDateSel(Date date);
    }

    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    private static final int RED = Color.parseColor("#e04e44");
    private static final int ORANGE = Color.parseColor("#fe8b00");
    /**
     * Ten dp turned into pixels once, when the class loads, using the application context.
     */
    private static final int RADIUS = DisplayUtil.dip2px(IchebaoApplication.getInstance().getApplicationContext(), 10);

    private MaterialCalendarView calendarView;
    private MileageDecorator mileageDecorator;
    private TrafficfinesDecorator trafficfinesDecorator;

    private OnDateSelectListener onDateSelectListener;
    private Vehicle vehicle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        // The selector decorator is added whether or not there is a vehicle.
        calendarView.addDecorator(new SelectorDecorator(getActivity()));

        vehicle = UserData.getInstance().getDefaultVehicle();
        // The two decorators are only created, and the summary only fetched, when the default
        // vehicle and its getKyxVehicleId value are non-null. Otherwise both decorators stay null,
        // which is why onDateSelected checks them for null.
        if (vehicle != null && vehicle.getKyxVehicleId() != null) {
            addDecorators();
            // The first fetch covers the current month.
            getSummary(DateTimeUtil.getCalendar(DateTimeUtil.getFirstDayOfThisMonth()));
        }

        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // && binds tighter than ||, so a day in either decorator counts. Only marked days reach
        // the listener; taps on unmarked days just dismiss.
        if (mileageDecorator != null && mileageDecorator.contain(date) || trafficfinesDecorator != null && trafficfinesDecorator.contain(date)) {
            if (onDateSelectListener != null) {
                onDateSelectListener.onDateSel(date.getDate());
            }
        }
        dismiss();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (vehicle != null && vehicle.getKyxVehicleId() != null) {
            // Marked days from earlier months stay in the decorators' sets, because the sets are
            // never cleared.
            getSummary(date.getCalendar());
        }
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    private void getSummary(Calendar ca) {
        // onCompleted and onError are empty, so a failed fetch leaves the month unmarked and shows
        // no message.
        Subscriber<TripWithEffectDates> summarySubscriber = new Subscriber<TripWithEffectDates>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TripWithEffectDates tripWithEffectDates) {
                for (DayTrip trip : tripWithEffectDates.dayTrips) {
                    // Fines take priority: a day with both fines and mileage goes only to the red
                    // set, and a day with neither is not marked.
                    if (trip.trafficfines > 0) {
                        trafficfinesDecorator.addDate(CalendarDay.from(DateTimeUtil.getCalendar(trip.date)));
                    } else if (trip.mileage > 0) {
                        mileageDecorator.addDate(CalendarDay.from(DateTimeUtil.getCalendar(trip.date)));
                    }
                }
                // The calendar reapplies its decorators so the newly added days show.
                calendarView.invalidateDecorators();
            }
        };
        // The query covers the first to the last day of the month that contains ca.
        IchebaoServer.getInstance().getTripSummary(summarySubscriber, vehicle.getKyxVehicleId(),
                DateTimeUtil.getFirstDayOfThisMonth(ca), DateTimeUtil.getLastDayOfThisMonth(ca));
    }

    private void addDecorators() {
        calendarView.addDecorator(mileageDecorator = new MileageDecorator());
        calendarView.addDecorator(trafficfinesDecorator = new TrafficfinesDecorator());
    }

    /**
     * Holds the orange days in a set, so adding the same day again keeps one entry. decorate gives
     * each held day a rounded orange background and the selected state.
     */
    private class MileageDecorator implements DayViewDecorator {
        private HashSet<CalendarDay> dates = new HashSet<>();

        public void addDate(CalendarDay date) {
            dates.add(date);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new BackgroundSpan(RADIUS, ORANGE));
            view.setSelected(true);
        }

        /**
         * Same test as shouldDecorate, used by onDateSelected to decide whether a tap reaches the
         * listener.
         */
        public boolean contain(CalendarDay day) {
            return dates.contains(day);
        }
    }

    /**
     * Same as MileageDecorator, but it holds the fine days and paints them red.
     */
    private class TrafficfinesDecorator implements DayViewDecorator {
        private HashSet<CalendarDay> dates = new HashSet<>();

        public void addDate(CalendarDay date) {
            dates.add(date);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new BackgroundSpan(RADIUS, RED));
            view.setSelected(true);
        }

        public boolean contain(CalendarDay day) {
            return dates.contains(day);
        }
    }
}
