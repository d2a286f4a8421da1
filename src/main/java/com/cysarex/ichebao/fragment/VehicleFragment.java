/*
 * Shows the default vehicle's month calendar with trip, fines and insurance marks, along with a
 * day/week/month trip-stat panel, or a prompt to add a vehicle or bind a device when one is
 * missing. onCreateView must call registerListener before initView and refreshList, because both
 * start requests that are added to the CompositeSubscription it creates. refreshList and
 * onMonthChanged fetch month summaries through getSummary and feed them into the decorators.
 * setViewBar picks a tab, shows that tab's cached TripStatResult and starts one stat request,
 * which setTripSubscription keeps as the only stat request alive. Replies draw figures only if
 * their tab is still the one recorded in queryType.
 */
package com.cysarex.ichebao.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.RescueAct;
import com.cysarex.ichebao.activity.InsuranceEntryActivity;
import com.cysarex.ichebao.activity.TripAct;
import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.TripWithEffectDates;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.summary.DayTrip;
import com.cysarex.ichebao.rx.IchebaoEventFilter;
import com.cysarex.ichebao.rx.IchebaoTransformerEx;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.iche.model.TripStatListResult;
import com.cysarex.ichebao.service.iche.model.TripStatResult;
import com.cysarex.ichebao.utils.DateTimeUtil;
import com.cysarex.ichebao.utils.DisplayUtil;
import com.cysarex.ichebao.utils.DrawableUtil;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.cysarex.ichebao.view.calendar.InsuranceDecorator;
import com.cysarex.ichebao.view.calendar.InsuranceTitleFormatter;
import com.cysarex.ichebao.view.calendar.MileageDecorator;
import com.cysarex.ichebao.view.calendar.SelectorDecorator;
import com.cysarex.ichebao.view.calendar.TodayDecorator;
import com.cysarex.ichebao.view.calendar.TrafficfinesDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class VehicleFragment extends BaseFragment implements OnDateSelectedListener, OnMonthChangedListener {

    private static final int RED = Color.parseColor("#e04e44");
    private static final int ORANGE = Color.parseColor("#fe8b00");
    private static final int RADIUS = DisplayUtil.dip2px(IchebaoApplication.getInstance().getApplicationContext(), 10);

    @BindView(R.id.calendarView)
    MaterialCalendarView calendarView;
    @BindView(R.id.by_day)
    TextView byDay;
    @BindView(R.id.by_week)
    TextView byWeek;
    @BindView(R.id.by_month)
    TextView byMonth;
    @BindView(R.id.action_layout)
    View actionLayout;
    @BindView(R.id.action)
    TextView actionButton;
    @BindView(R.id.action_tip)
    TextView actionTip;
    @BindView(R.id.stat_mileage)
    TextView mileageView;
    @BindView(R.id.stat_avg_oil)
    TextView avgFuelView;
    @BindView(R.id.stat_total_oil)
    TextView totalFuelView;
    @BindView(R.id.stat_cost)
    TextView costView;
    @BindView(R.id.driving_score)
    TextView drivingScore;
    @BindView(R.id.green_score)
    TextView greenScore;

    /**
     * Holds the bus subscription and every summary request, so onDestroyView can stop them all at
     * once; it stays null until registerListener runs.
     */
    private CompositeSubscription compositeSubscription;
    private MileageDecorator mileageDecorator;
    private TrafficfinesDecorator trafficfinesDecorator;
    private InsuranceDecorator insuranceDecorator;


    /**
     * The one day, week or month stat request in flight; it is replaced through
     * setTripSubscription, so only the latest tab's request stays alive.
     */
    private Subscription tripSubscription = null;
    /**
     * Last figures fetched for each tab, shown at once when a tab is picked; null means none, and
     * setTripStat then shows "--".
     */
    TripStatResult dailyStat;
    TripStatResult weeklyStat;
    TripStatResult monthlyStat;
    /**
     * View id of the selected tab, not an index, so the bus handler can find the tab again with
     * findViewById.
     */
    private int queryType;

    Calendar viewCalendar;
    /**
     * Wall-clock milliseconds of the last refreshList call; onResume measures its ten-minute
     * window from this.
     */
    long lastRefreshTicks = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View top = inflater.inflate(R.layout.vehicle_panel, container, false);
        ButterKnife.bind(this, top);

        // Must come before initView and refreshList, since both reach getSummary or a stat call
        // and getSummary adds to compositeSubscription, which is created here.
        registerListener();

        // Ends by selecting the month tab, which already requests the month stat for the month the
        // calendar is showing.
        initView();
        refreshList();
        viewCalendar = Calendar.getInstance();

        return top;
    }

    @Override
    public void onDestroyView() {
        // Stops the event-bus subscription, the summary requests and the stat request, so neither
        // a vehicle/device event nor a late reply touches views that are gone.
        RxUtil.unsubscribe(compositeSubscription);
        RxUtil.unsubscribe(tripSubscription);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches only after more than 10 minutes (600000 ms); onCreateView has just set
        // lastRefreshTicks through refreshList, so the first resume does nothing. The cached daily
        // stat is dropped so the day tab must fetch fresh figures instead of showing old ones.
        if (Calendar.getInstance().getTimeInMillis() - lastRefreshTicks > 10 * 60 * 1000) {
            dailyStat = null;
            refreshList();
            setViewBar(byDay);
        }
    }

    @OnClick(R.id.by_day)
    void byDay() {
        setViewBar(byDay);
    }

    @OnClick(R.id.by_week)
    void byWeek() {
        setViewBar(byWeek);
    }

    @OnClick(R.id.by_month)
    void byMonth() {
        setViewBar(byMonth);
    }

    private void setViewBar(TextView textView) {
        // queryType is set before the vehicle check, so the tab is recorded even when no request
        // can be made.
        queryType = textView.getId();

        // Tints the three segments: the picked one gets the focus colour and the other two the
        // normal one.
        byDay.setBackground(DrawableUtil.getDrawableHintColor(getContext(), R.drawable.toggle_button_bg_left, byDay == textView ? R.color.toggle_button_focus : R.color.toggle_button_normal));
        byWeek.setBackground(DrawableUtil.getDrawableHintColor(getContext(), R.drawable.toggle_button_bg_mid, byWeek == textView ? R.color.toggle_button_focus : R.color.toggle_button_normal));
        byMonth.setBackground(DrawableUtil.getDrawableHintColor(getContext(), R.drawable.toggle_button_bg_right, byMonth == textView ? R.color.toggle_button_focus : R.color.toggle_button_normal));

        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // Without a vehicle or its remote id only the tint changes; no figures are drawn or
        // requested.
        if (vehicle == null || TextUtils.isEmpty(vehicle.getKyxVehicleId())) {
            return;
        }
        // The cached stat is drawn at once, or "--" when it is null, and the reply replaces it if
        // its tab is still selected when it arrives.
        if (queryType == byDay.getId()) {
            setTripStat(dailyStat);
            dailyStat(vehicle.getKyxVehicleId());
        } else if (queryType == byWeek.getId()) {
            setTripStat(weeklyStat);
            weeklyStat(vehicle.getKyxVehicleId());
        } else if (queryType == byMonth.getId()) {
            setTripStat(monthlyStat);
            // The month stat follows the month the calendar is showing, not the current month.
            monthlyStat(vehicle.getKyxVehicleId(), calendarView.getCurrentDate().getCalendar());
        }
    }

    @OnClick(R.id.vehicle_insurance)
    void onCondition() {
        Intent intent = new Intent(getContext(), InsuranceEntryActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.vehicle_maintenance)
    void onMaintenance() {
        String url = UserData.getInstance().getMaintenanceUrl();
        // Without a maintenance URL the tap does nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.vehicle_maintenance));
            startActivity(intent);
        }
    }

    @OnClick(R.id.vehicle_sos)
    void onRescue() {
        Intent intent = new Intent(getContext(), RescueAct.class);
        startActivity(intent);
    }

    private void initView() {
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        // The three mark decorators are kept in fields because getSummary and the bus handler add
        // or clear marks later; the selector and today decorators need no later access.
        calendarView.addDecorator(new SelectorDecorator(this.getActivity()));
        calendarView.addDecorator(mileageDecorator = new MileageDecorator());
        calendarView.addDecorator(trafficfinesDecorator = new TrafficfinesDecorator());
        calendarView.addDecorator(insuranceDecorator = new InsuranceDecorator());
        calendarView.addDecorator(new TodayDecorator());

        // Starts with an empty description until getSummary supplies the insurance effect text.
        calendarView.setTitleFormatter(new InsuranceTitleFormatter(""));

        calendarView.setDynamicHeightEnabled(true);
        setViewBar(byMonth);
    }

    private void registerListener() {
        List<CustomAppEvent.EVENT_TYPE> events = new ArrayList<>();
        events.add(CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE);
        events.add(CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE);
        events.add(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE);
        events.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE);
        events.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE);

        // Any vehicle add/delete/update or device (de)activation reloads the panel. The marks and
        // cached figures may be another vehicle's, so they are dropped and the selected tab is
        // fetched again. observeOn main thread is required because refreshList changes views.
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new IchebaoEventFilter(events))
                .subscribe(new Action1<CustomAppEvent>() {
                    @Override
                    public void call(CustomAppEvent appEvent) {
                        mileageDecorator.clear();
                        trafficfinesDecorator.clear();
                        calendarView.invalidateDecorators();
                        dailyStat = null;
                        weeklyStat = null;
                        monthlyStat = null;
                        setTripStat(null);
                        refreshList();
                        // Finds the previously selected tab by the view id stored in queryType and
                        // selects it again, which redraws its tint and requests fresh figures for
                        // the current vehicle.
                        setViewBar((TextView) getView().findViewById(queryType));
                    }
                }));
    }

    private void refreshList() {
        // Stamped first, so the ten-minute window counts from this refresh even when there is no
        // vehicle.
        lastRefreshTicks = Calendar.getInstance().getTimeInMillis();
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // Three states: no vehicle shows the create prompt; a vehicle without a device shows the
        // bind prompt but still loads the month summary; a vehicle with a device shows the
        // calendar.
        if (vehicle == null) {
            setEmptyView(false, false);
        } else if (vehicle.getDevice() == null) {
            setEmptyView(true, false);
            // Always loads the current month, whatever month the calendar is showing.
            getSummary(vehicle.getKyxVehicleId(), DateTimeUtil.getCalendar(DateTimeUtil.getFirstDayOfThisMonth()));
        } else {
            setEmptyView(true, true);
            getSummary(vehicle.getKyxVehicleId(), DateTimeUtil.getCalendar(DateTimeUtil.getFirstDayOfThisMonth()));
        }
    }

    /**
     * The calendar and the action prompt are never visible together; the button's listener is
     * replaced each time so that it matches the prompt being shown.
     */
    private void setEmptyView(boolean hasVehicle, boolean hasDevice) {
        if (hasVehicle && hasDevice) {
            actionLayout.setVisibility(View.GONE);
            calendarView.setVisibility(View.VISIBLE);
        } else if (hasVehicle) {
            actionLayout.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);

            actionButton.setText(R.string.bind_device);
            actionTip.setText(R.string.binding_device_tip);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), VehicleProfile.class);
                    // The default vehicle is read when the button is tapped, not when the listener
                    // is set.
                    intent.putExtra("vehicle", UserData.getInstance().getDefaultVehicle());
                    startActivity(intent);
                }
            });
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);

            actionButton.setText(R.string.create_vehicle);
            actionTip.setText(R.string.create_vehicle_tip);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), VehicleAddActivity.class));
                }
            });
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // && binds tighter than ||, so a day opens the trip screen when either decorator exists
        // and marks it; days without a mark do nothing.
        if (mileageDecorator != null && mileageDecorator.contain(date) || trafficfinesDecorator != null && trafficfinesDecorator.contain(date)) {
            Intent intent = new Intent(getContext(), TripAct.class);
            intent.putExtra("date", date.getDate());
            startActivity(intent);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // Only a null id is rejected here, while setViewBar also rejects an empty one.
        if (vehicle == null || vehicle.getKyxVehicleId() == null) {
            return;
        }
        // The month stat is restarted only while the month tab is selected; with the day or week
        // tab selected its figures and request stay, and the month tab is only relabelled.
        getSummary(vehicle.getKyxVehicleId(), date.getCalendar());
        if (queryType == byMonth.getId()) {
            monthlyStat(vehicle.getKyxVehicleId(), date.getCalendar());
        } else {
            setMonthText(date.getCalendar());
        }
    }

    private void setTripStat(TripStatResult stat) {
        // null shows "--" in all six fields; a result without tripStat shows "0" for the four trip
        // figures but still shows its two scores.
        if (stat == null) {
            mileageView.setText("--");
            avgFuelView.setText("--");
            totalFuelView.setText("--");
            costView.setText("--");
            drivingScore.setText("--");
            greenScore.setText("--");
        } else {
            if (stat.tripStat != null) {
                // Mileage is shown divided by 1000, so 25000 displays as 25.
                UIFormatUtil.setTripInfo(mileageView, stat.tripStat.mileage / 1000.0f);

                // Average fuel per 100 of the displayed distance: fuel 2.0 with mileage 25000
                // gives 2.0 / 25 * 100 = 8.0. The mileage > 0 check avoids a float division by
                // zero, which would give Infinity or NaN.
                if (stat.tripStat.mileage > 0) {
                    float fuel100Km = stat.tripStat.fuel / (stat.tripStat.mileage / 1000.0f) * 100;
                    UIFormatUtil.setTripInfo(avgFuelView, fuel100Km);
                } else {
                    avgFuelView.setText("0");
                }
                UIFormatUtil.setTripInfo(totalFuelView, stat.tripStat.fuel);
                UIFormatUtil.setTripInfo(costView, stat.tripStat.fuelFee);
            } else {
                mileageView.setText("0");
                avgFuelView.setText("0");
                totalFuelView.setText("0");
                costView.setText("0");
            }
            // The scores are shown even when tripStat is null.
            drivingScore.setText("" + stat.drivingScore);
            greenScore.setText("" + stat.greenScore);
        }
    }

    private void getSummary(String kyxVehicleId, Calendar calendar) {
        // onError and onCompleted are empty, so a failed summary leaves the marks and the title as
        // they were.
        Subscriber<TripWithEffectDates> subscriber = new Subscriber<TripWithEffectDates>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TripWithEffectDates tripSumListInfo) {
                // Insurance effect dates are replaced on each reply, while day marks are added to
                // what the decorators already hold.
                insuranceDecorator.setEffectDates(tripSumListInfo.insuranceEffectDates);
                for (DayTrip dayTrip : tripSumListInfo.dayTrips) {
                    // Fines take precedence: a day with both fines and mileage gets only the fines
                    // mark.
                    if (dayTrip.trafficfines > 0) {
                        if (trafficfinesDecorator != null) {
                            trafficfinesDecorator.addDate(CalendarDay.from(DateTimeUtil.getCalendar(dayTrip.date)));
                        }
                    } else if (dayTrip.mileage > 0) {
                        mileageDecorator.addDate(CalendarDay.from(DateTimeUtil.getCalendar(dayTrip.date)));
                    }
                }

                String effectDesc = tripSumListInfo.insuranceEffectDates == null ? null : tripSumListInfo.insuranceEffectDates.getEffectDesc();
                // When the reply has no insurance dates, a null description is passed on to the
                // formatter.
                calendarView.setTitleFormatter(new InsuranceTitleFormatter(effectDesc));
                // Needed so the calendar redraws with the marks just added.
                calendarView.invalidateDecorators();
            }
        };

        // The request covers the first through the last day of the month that contains calendar.
        String firstDay = DateTimeUtil.getFirstDayOfThisMonth(calendar);
        String lastDay = DateTimeUtil.getLastDayOfThisMonth(calendar);

        // Added before the request starts, so onDestroyView also stops a summary that is still in
        // flight.
        compositeSubscription.add(subscriber);
        IchebaoServer.getInstance().getTripSummary(subscriber, kyxVehicleId, firstDay, lastDay);
    }

    private void setTripSubscription(Subscription subscription) {
        // The old request is unsubscribed first, so a late reply for a tab the user has left can
        // no longer overwrite its cached field.
        RxUtil.unsubscribe(this.tripSubscription);
        this.tripSubscription = subscription;
    }

    private void dailyStat(String vehicleId) {
        // Today's date in the device's time zone, sent as both the start and the end of the range.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date());

        Subscriber<TripStatListResult> subscriber = new Subscriber<TripStatListResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TripStatListResult tripStatResult) {
                // A null reply clears the cache. A reply without a list keeps its scores but
                // leaves tripStat null, which setTripStat shows as "0". Only the first list
                // element is used.
                if (tripStatResult != null) {
                    dailyStat = new TripStatResult();
                    if (tripStatResult.tripStats != null && tripStatResult.tripStats.size() > 0) {
                        dailyStat.tripStat = tripStatResult.tripStats.get(0);
                    }
                    dailyStat.drivingScore = tripStatResult.drivingScore;
                    dailyStat.greenScore = tripStatResult.greenScore;
                } else {
                    dailyStat = null;
                }
                // Drawn only while the day tab is selected.
                if (queryType == byDay.getId()) {
                    setTripStat(dailyStat);
                }
            }
        };

        // Registered before subscribing, so a newer tab's request stops this one.
        setTripSubscription(subscriber);

        IchebaoServer.getInstance().getService().getTripsSummaryDaily(vehicleId, date, date)
                .compose(new IchebaoTransformerEx<TripStatListResult>())
                .subscribe(subscriber);
    }

    private boolean isCurrentMonth(Calendar calendar) {
        Calendar calendarNow = Calendar.getInstance();
        // Both year and month must match, so the same month of another year does not count as
        // current.
        return calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarNow.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    private void setMonthText(Calendar calendar) {
        if (isCurrentMonth(calendar)) {
            // The current month gets its own label; any other month shows its number followed by
            // 月.
            byMonth.setText("本月");
        } else {
            // Calendar.MONTH counts from 0, so March (2) displays as 3月.
            int month = calendar.get(Calendar.MONTH) + 1;
            byMonth.setText(String.format("%d月", month));
        }
    }

    private void monthlyStat(String vehicleId, Calendar calendar) {
        // Blanks the figures right after setViewBar drew the cached monthlyStat, because that
        // cache may belong to another month.
        setMonthText(calendar);
        setTripStat(null);

        // Year and month only, sent as both the start and the end of the range.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        String date = dateFormat.format(calendar.getTime());

        Subscriber<TripStatListResult> subscriber = new Subscriber<TripStatListResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TripStatListResult tripStatResult) {
                if (tripStatResult != null) {
                    monthlyStat = new TripStatResult();
                    if (tripStatResult.tripStats != null && tripStatResult.tripStats.size() > 0) {
                        monthlyStat.tripStat = tripStatResult.tripStats.get(0);
                    }
                    monthlyStat.drivingScore = tripStatResult.drivingScore;
                    monthlyStat.greenScore = tripStatResult.greenScore;
                } else {
                    monthlyStat = null;
                }
                if (queryType == byMonth.getId()) {
                    setTripStat(monthlyStat);
                }
            }
        };

        setTripSubscription(subscriber);

        IchebaoServer.getInstance().getService().getTripsSummaryMonthly(vehicleId, date, date)
                .compose(new IchebaoTransformerEx<TripStatListResult>())
                .subscribe(subscriber);
    }

    private void weeklyStat(String vehicleId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date());

        Subscriber<TripStatResult> subscriber = new Subscriber<TripStatResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TripStatResult tripStatResult) {
                // The weekly call returns a TripStatResult directly, so it is cached as it comes,
                // null included.
                weeklyStat = tripStatResult;
                if (queryType == byWeek.getId()) {
                    setTripStat(weeklyStat);
                }
            }
        };

        setTripSubscription(subscriber);

        // Only today's date is sent, while the day and month calls each pass a start and an end.
        IchebaoServer.getInstance().getService().getTripsSummaryWeekly(vehicleId, date)
                .compose(new IchebaoTransformerEx<TripStatResult>())
                .subscribe(subscriber);
    }
}
