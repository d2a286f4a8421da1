/*
 * Shows the trip list for one day of the default vehicle, with a bottom-sheet calendar for
 * choosing another day. The day is held in calendar: today by default, or the "date" intent extra.
 * It is formatted with sdf for requests and with md for the title. Opening the calendar or paging
 * to a new month fetches a month summary. The summary feeds the mileage and insurance decorators
 * and the title formatter. Tapping a day the mileage decorator marks moves calendar to it and
 * reloads the list. Only one trip request is kept live at a time.
 */
package com.cysarex.ichebao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.TripListAdapter;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.TripWithEffectDates;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.summary.DayTrip;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.DateTimeUtil;
import com.cysarex.ichebao.utils.DialogUtils;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.view.calendar.InsuranceDecorator;
import com.cysarex.ichebao.view.calendar.InsuranceTitleFormatter;
import com.cysarex.ichebao.view.calendar.MileageDecorator;
import com.cysarex.ichebao.view.calendar.SelectorDecorator;
import com.cysarex.ichebao.view.calendar.TodayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

public class TripAct extends BaseActivity implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {

    @BindView(R.id.trip_list_view)
    UltimateRecyclerView mTripListView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.bar_title)
    TextView titleView;
    @BindView(R.id.bar_right)
    TextView barRight;

    @OnClick(R.id.bar_back)
    void onBack() {
        finish();
    }

    TripListAdapter mAdapter;
    Subscriber tripSubscriber;

    TextView emptyTv;
    Button emptyBtn;

    /**
     * Read once in onCreate and used by the list reloads. The summary calls re-read UserData
     * instead.
     */
    Vehicle vehicle;

    /**
     * Date format sent to getTripsByDate: four-digit year, then month and day, joined by hyphens.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Title format: month and day without leading zeros, followed by the Chinese month and day
     * characters.
     */
    SimpleDateFormat md = new SimpleDateFormat("M月d日");

    Calendar calendar;

    /**
     * Kept as fields so getSummary can push fetched data into the same decorator instances the
     * calendar view draws with.
     */
    private InsuranceDecorator insuranceDecorator;
    private MileageDecorator mileageDecorator;
    private MaterialCalendarView calendarView;

    private Dialog mDateDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vehicle = UserData.getInstance().getDefaultVehicle();

        setContentView(R.layout.activity_standard);
        ViewStub stub = (ViewStub) findViewById(R.id.view_stub);
        stub.setLayoutResource(R.layout.content_trip_list);
        // The trip-list layout is inflated into the stub before ButterKnife.bind, so the list and
        // swipe views exist when fields are bound.
        stub.inflate();
        ButterKnife.bind(this);
        titleView.setText("我的行程");

        calendar = Calendar.getInstance();

        Date d = (Date) getIntent().getSerializableExtra("date");
        if (d != null) {
            calendar.setTime(d);
            titleView.setText(md.format(d));
        }

        initView();

        // The first load is posted 100 ms later rather than run inline. Like the refresh listener,
        // it needs only a non-null vehicle; the Kyx id is passed as is.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vehicle != null) {
                    getDayTrips(vehicle.getKyxVehicleId(), sdf.format(calendar.getTime()));
                }
            }
        }, 100);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (vehicle != null) {
                    getDayTrips(vehicle.getKyxVehicleId(), sdf.format(calendar.getTime()));
                }
            }
        });

        barRight.setVisibility(View.INVISIBLE);
        barRight.setVisibility(View.VISIBLE);
        barRight.setText("日历");
        barRight.setOnClickListener(this);

        initDateView();
    }

    /**
     * Built once and reused each time the bar button is tapped. InsuranceTitleFormatter starts
     * with an empty description, and getSummary replaces it once data arrives.
     */
    private void initDateView() {
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_switch_date, null, false);
        mDateDialog = DialogUtils.getInstance().setBottomDialog(this, content, true, 0);
        calendarView = (MaterialCalendarView) mDateDialog.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        calendarView.addDecorator(new SelectorDecorator(this));
        calendarView.addDecorator(new TodayDecorator());
        calendarView.setTitleFormatter(new InsuranceTitleFormatter(""));
        calendarView.setDynamicHeightEnabled(false);
        calendarView.addDecorator(mileageDecorator = new MileageDecorator());
        calendarView.addDecorator(insuranceDecorator = new InsuranceDecorator());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the last trip request so its callbacks don't touch views after destruction.
        RxUtil.unsubscribe(tripSubscriber);
    }

    private void initView() {
        mTripListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TripListAdapter(this);
        mTripListView.setAdapter(mAdapter);
        mTripListView.setEmptyView(R.layout.trip_list_empty);

        // The empty layout's create button is hidden. The text view is kept in emptyTv.
        View emptyView = mTripListView.getEmptyView();
        emptyTv = (TextView) emptyView.findViewById(R.id.tv_empty);
        emptyBtn = (Button) emptyView.findViewById(R.id.btn_create);
        emptyBtn.setVisibility(View.GONE);
    }

    private void getDayTrips(String vehicleId, String date) {
        // Cancels the previous request first, so a slow response for an earlier date cannot
        // overwrite the list for the newly chosen one.
        RxUtil.unsubscribe(tripSubscriber);
        tripSubscriber = new Subscriber<IchebaoHttpResult<List<Trip>>>() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(IchebaoHttpResult<List<Trip>> listIchebaoHttpResult) {
                // Stops the spinner as soon as data arrives, then sorts the list in place before
                // giving it to the adapter.
                swipeRefreshLayout.setRefreshing(false);
                Comparator<Trip> comparator = new Comparator<Trip>() {
                    @Override
                    public int compare(Trip lhs, Trip rhs) {
                        // Newest first; a trip with no begin time comes last.
                        return Long.compare(rhs.tripBegin == null ? 0 : rhs.tripBegin.getTime(), lhs.tripBegin == null ? 0 : lhs.tripBegin.getTime());
                    }
                };
                Collections.sort(listIchebaoHttpResult.data, comparator);
                mAdapter.setData(listIchebaoHttpResult.data);
                if (listIchebaoHttpResult.data.isEmpty()) {
                    mTripListView.showEmptyView();
                }
            }
        };
        IchebaoServer.getInstance().getTripsByDate(tripSubscriber, vehicleId, date);
    }

    @Override
    public void onClick(View view) {
        // Shows the dialog and then loads the summary for the current month.
        if (view.getId() == R.id.bar_right && mDateDialog != null) {
            mDateDialog.show();
            setInitialValue();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Only days the mileage decorator holds are acted on. Tapping any other day does nothing,
        // and the dialog stays open.
        if (mileageDecorator != null && mileageDecorator.contain(date)) {
            if (mDateDialog != null) {
                mDateDialog.dismiss();
            }
            Date d = date.getDate();
            if (d != null) {
                calendar.setTime(d);
                titleView.setText(md.format(d));
            }
            // Reloads the list after 100 ms for the newly selected day, using the same vehicle
            // check as the first load.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vehicle != null) {
                        getDayTrips(vehicle.getKyxVehicleId(), sdf.format(calendar.getTime()));
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle != null && vehicle.getKyxVehicleId() != null) {
            getSummary(vehicle.getKyxVehicleId(), date.getCalendar());
        }
    }

    /**
     * Always loads the month of today, not the month of the selected day. The local calendar
     * shadows the field.
     */
    private void setInitialValue() {
        // 获取当前月的数据
        Calendar calendar = Calendar.getInstance();
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();

        if (vehicle != null && vehicle.getKyxVehicleId() != null) {
            getSummary(vehicle.getKyxVehicleId(), calendar);
        }
    }

    /**
     * Requests trips from the first to the last day of the given month. Errors are ignored, so the
     * calendar keeps whatever marks it already had.
     */
    private void getSummary(String vehicleId, Calendar calendar) {
        Subscriber<TripWithEffectDates> summarySubscriber = new Subscriber<TripWithEffectDates>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TripWithEffectDates tripWithEffectDates) {
                insuranceDecorator.setEffectDates(tripWithEffectDates.insuranceEffectDates);

                // A day is marked only when its mileage is above zero. addDate only adds, so marks
                // from months fetched earlier stay in the decorator.
                for (DayTrip dayTrip : tripWithEffectDates.dayTrips) {
                    if (dayTrip.mileage > 0) {
                        CalendarDay d = CalendarDay.from(DateTimeUtil.getCalendar(dayTrip.date));
                        mileageDecorator.addDate(d);
                    }
                }

                // A null insuranceEffectDates gives a null description to the title formatter.
                String effectDesc = null;
                if (tripWithEffectDates.insuranceEffectDates == null) {
                    effectDesc = null;
                } else {
                    effectDesc = tripWithEffectDates.insuranceEffectDates.getEffectDesc();
                }

                calendarView.setTitleFormatter(new InsuranceTitleFormatter(effectDesc));
                // Needed so the view redraws with the new effect dates and mileage marks.
                calendarView.invalidateDecorators();
            }
        };

        IchebaoServer.getInstance().getTripSummary(summarySubscriber, vehicleId, DateTimeUtil.getFirstDayOfThisMonth(calendar), DateTimeUtil.getLastDayOfThisMonth(calendar));
    }

    private void tripStat(List<Trip> trips) {
    }
}
