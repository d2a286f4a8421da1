/*
 * Shows the default vehicle's recent trips, the current weather and a row of shortcut buttons that
 * open other screens. onCreateView binds the views, subscribes to vehicle and device events, sets
 * up the list and calls refreshList. refreshList picks one of three states for the empty view: no
 * vehicle, a vehicle without a device, or a vehicle with a device. Only the last state fetches
 * trips, and every refresh also requests weather. Refreshes come from bus events, pull-to-refresh,
 * and onResume once the last refresh is over ten minutes old; every bus and network subscription
 * shares one CompositeSubscription that onDestroyView unsubscribes.
 */
package com.cysarex.ichebao.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.RescueAct;
import com.cysarex.ichebao.activity.LocationAct;
import com.cysarex.ichebao.activity.TripAct;
import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.activity.VehicleCondition;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.adapter.TripListAdapter;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.WeatherGroup;
import com.cysarex.ichebao.rx.IchebaoEventFilter;
import com.cysarex.ichebao.rx.KyxTransformer;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.utils.WeatherUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class TripListFragment extends BaseFragment {

    /**
     * Adapter holding the sorted trips; created in initView and refilled by each trip reply.
     */
    TripListAdapter mAdapter;
    /**
     * Holds the bus subscription and every trip and weather request. It is created in
     * registerListener, so refreshList must not run before that. All of them are unsubscribed
     * together in onDestroyView so no callback touches views after they are gone.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Views from the list's empty layout, looked up in initView; setEmptyView rewrites their text,
     * visibility and click action for each state.
     */
    Button emptyBtn;
    TextView emptyTv;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.trip_list_view)
    UltimateRecyclerView mTripListView;
    @BindView(R.id.weather_icon)
    ImageView weatherIcon;
    @BindView(R.id.weather_desc)
    TextView weatherView;
    Calendar viewCalendar;

    @BindView(R.id.store_list)
    TextView storeList;
    @BindView(R.id.driving_tip)
    TextView drivingTip;

    /**
     * Wall-clock milliseconds of the last refreshList call. Because onCreateView already
     * refreshes, the onResume that follows creation finds it recent and skips a second refresh.
     */
    long lastRefreshTicks = 0;

    @OnClick(R.id.store_list)
    void onCarClean() {
        // Opens the car-wash page only when a URL is stored. The last known coordinates are
        // appended with six decimals and Locale.US so the separator is always a dot, e.g. latitude
        // 31.2 becomes 31.200000; the city id follows only when one is stored.
        String url = UserData.getInstance().getCarCleanUrl();
        if (!TextUtils.isEmpty(url)) {
            double longitude = UserData.getInstance().getLastLng();
            double latitude = UserData.getInstance().getLastLat();
            url += String.format(Locale.US, "&latitude=%.6f&longitude=%.6f", latitude, longitude);
            String cityid = UserData.getInstance().getCityId();
            if (!TextUtils.isEmpty(cityid)) {
                url += "&cityId=" + cityid;
            }
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("title", "附近洗车");
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        }
    }

    @OnClick(R.id.vehicle_condition)
    void onCondition() {
        Intent intent = new Intent(getContext(), VehicleCondition.class);
        startActivity(intent);
    }

    @OnClick(R.id.vehicle_maintenance)
    void onMaintenance() {
        // Does nothing when no maintenance URL is stored.
        String url = UserData.getInstance().getMaintenanceUrl();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.vehicle_maintenance));
            startActivity(intent);
        }
    }

    @OnClick(R.id.vehicle_location)
    void showLocation() {
        Intent intent = new Intent(getContext(), LocationAct.class);
        startActivity(intent);
    }

    @OnClick(R.id.vehicle_trip)
    void showTrip() {
        Intent intent = new Intent(getContext(), TripAct.class);
        startActivity(intent);
    }

    @OnClick(R.id.vehicle_sos)
    void onRescue() {
        Intent intent = new Intent(getContext(), RescueAct.class);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.trip_list, container, false);
        ButterKnife.bind(this, view);
        // The car-wash entry stays hidden until a weather reply carries xcFlag 1.
        storeList.setVisibility(View.GONE);
        // Order matters: registerListener creates compositeSubscription and initView looks up
        // emptyTv and emptyBtn, and refreshList needs both. ButterKnife.bind must come first
        // because all three use bound views.
        registerListener();
        initView();
        refreshList();
        viewCalendar = Calendar.getInstance();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the bus subscription and any trip or weather request still running, so their
        // callbacks cannot reach views released by the teardown.
        RxUtil.unsubscribe(compositeSubscription);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Calendar now = Calendar.getInstance();
        // 600000 ms is ten minutes; returning sooner keeps what is already on screen.
        if (now.getTimeInMillis() - lastRefreshTicks > 600000) {
            refreshList();
        }
    }

    private void registerListener() {
        // Any of these five events can change the default vehicle or its device, so each one
        // triggers a full refresh.
        List<CustomAppEvent.EVENT_TYPE> eventTypes = new ArrayList<CustomAppEvent.EVENT_TYPE>();
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE);
        compositeSubscription = new CompositeSubscription();
        // Events are moved to the main thread before refreshList runs, because it updates views.
        compositeSubscription.add(RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new IchebaoEventFilter(eventTypes))
                .subscribe(new Action1<CustomAppEvent>() {
                    @Override
                    public void call(CustomAppEvent customAppEvent) {
                        refreshList();
                    }
                })
        );
        // Pull-to-refresh takes the same path; the spinner is stopped by whichever branch of
        // refreshList ends the work.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    private void initView() {
        mTripListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TripListAdapter(getActivity());
        mAdapter.setDateFormat("MM-dd HH:mm");
        mTripListView.setAdapter(mAdapter);
        mTripListView.addItemDividerDecoration(getActivity());
        // The empty layout is inflated here; setEmptyView reconfigures its text and button for
        // each state.
        mTripListView.setEmptyView(R.layout.trip_list_empty);
        View emptyView = mTripListView.getEmptyView();
        emptyTv = (TextView)emptyView.findViewById(R.id.tv_empty);
        emptyBtn = (Button)emptyView.findViewById(R.id.btn_create);
    }

    private void refreshList() {
        // Stamped before any branch, so the ten-minute check in onResume counts from this call
        // even when no request is made.
        lastRefreshTicks = Calendar.getInstance().getTimeInMillis();
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // Without a vehicle or without a device there is nothing to fetch, so the spinner stops at
        // once. Only the third branch leaves it running until the trip request ends.
        if (vehicle == null) {
            swipeRefreshLayout.setRefreshing(false);
            setEmptyView(false, false);
        } else if (vehicle.getDevice() == null){
            swipeRefreshLayout.setRefreshing(false);
            setEmptyView(true, false);
        } else {
            setEmptyView(true, true);
            getRecentTrips(vehicle.getKyxVehicleId());
        }
        // Weather is requested in every state, whatever the vehicle.
        getWeather();
    }

    /**
     * hasDevice is read only when hasVehicle is true. With both, the empty view is hidden before
     * the fetch and preset with the no-trips text, which getRecentTrips shows if the reply is
     * empty. The button is hidden and its listener cleared, so an action from an earlier state
     * cannot fire.
     */
    private void setEmptyView(boolean hasVehicle, boolean hasDevice) {
        if (hasVehicle) {
            if (hasDevice) {
                mTripListView.hideEmptyView();
                emptyTv.setText(R.string.trip_list_empty);
                emptyBtn.setVisibility(View.GONE);
                emptyBtn.setOnClickListener(null);
            } else {
                mTripListView.showEmptyView();
                emptyTv.setText(R.string.trip_list_no_device);
                emptyBtn.setText("激活设备");
                emptyBtn.setVisibility(View.VISIBLE);
                emptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the default vehicle at click time, not the one seen when this
                        // state was set.
                        Intent intent = new Intent(getContext(), VehicleProfile.class);
                        intent.putExtra("vehicle", UserData.getInstance().getDefaultVehicle());
                        startActivity(intent);
                    }
                });
            }
        } else {
            mTripListView.showEmptyView();
            emptyBtn.setText("创建车辆");
            emptyTv.setText(R.string.trip_list_no_vehicle);
            emptyBtn.setVisibility(View.VISIBLE);
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), VehicleAddActivity.class));
                }
            });
        }
    }

    /**
     * The subscriber is added to compositeSubscription before the request starts, so it is
     * cancelled together with the view.
     */
    private void getRecentTrips(String vehicleID) {
        Subscriber<IchebaoHttpResult<List<Trip>>> subscriber = new Subscriber<IchebaoHttpResult<List<Trip>>>() {
            @Override
            public void onCompleted() {
                // Completion and error both stop the spinner; on error the list keeps its previous
                // data.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(IchebaoHttpResult<List<Trip>> listIchebaoHttpResult) {
                // newest trip first; a trip with no begin time counts as the oldest
                Comparator comparator = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Trip t1 = (Trip)o1;
                        Trip t2 = (Trip)o2;
                        // Sorts descending by begin time. For example, t1 at 1000 ms and t2 at
                        // 2000 ms give a diff of 1000, so 1 is returned and t1 goes after t2. The
                        // long difference is reduced to its sign rather than cast to int.
                        long diff = (t2.tripBegin == null ? 0 : t2.tripBegin.getTime()) - (t1.tripBegin == null ? 0 : t1.tripBegin.getTime());
                        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                    }
                };
                // Sorts the reply's list in place and hands that same list to the adapter.
                Collections.sort(listIchebaoHttpResult.data, comparator);
                mAdapter.setData(listIchebaoHttpResult.data);
                // An empty reply shows the empty view with the no-trips text set earlier by
                // setEmptyView(true, true).
                if (listIchebaoHttpResult.data.isEmpty()) {
                    mTripListView.showEmptyView();
                }
            }
        };
        compositeSubscription.add(subscriber);
        IchebaoServer.getInstance().getRecentTrips(subscriber, vehicleID);
    }

    private void getWeather() {
        // Without a last location no weather request is made, and the previous weather stays on
        // screen.
        Location location = UserData.getInstance().getLastLocation();
        if (location == null) {
            return;
        }
        Subscriber<KyxHttpResult<WeatherGroup>> subscriber = new Subscriber<KyxHttpResult<WeatherGroup>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors go to ErrorUtil.getErrorMsg, and the weather views keep their previous
                // content.
                ErrorUtil.getErrorMsg(e);
            }

            @Override
            public void onNext(KyxHttpResult<WeatherGroup> weatherGroupKyxHttpResult) {
                // Views change only for a successful reply that carries weather data.
                if (weatherGroupKyxHttpResult != null && weatherGroupKyxHttpResult.isSuccess() && weatherGroupKyxHttpResult.data != null) {
                    WeatherGroup group = weatherGroupKyxHttpResult.data;
                    if (group.weather != null) {
                        int id = WeatherUtil.getWeatherDrawableId(group.weather, new Date());
                        // A drawable id of 0 means no icon matched, so the current icon is kept.
                        if (id != 0) {
                            weatherIcon.setImageResource(id);
                        }
                        weatherView.setText(WeatherUtil.getWeatherDesc(group.weather));
                        // xcFlag 1 is the only value that shows the car-wash entry; any other
                        // value hides it.
                        storeList.setVisibility(group.weather.xcFlag == 1 ? View.VISIBLE : View.GONE);
                        // The driving-tip row is shown only when the weather has a non-empty
                        // description.
                        if (TextUtils.isEmpty(group.weather.description)) {
                            drivingTip.setVisibility(View.GONE);
                        } else {
                            drivingTip.setVisibility(View.VISIBLE);
                            drivingTip.setText(group.weather.description);
                        }
                    }
                }
            }
        };
        // Longitude comes first, then latitude, each with six decimals and Locale.US, e.g. 121.4
        // and 31.2 become 121.400000,31.200000. The car-wash URL orders the two the other way.
        String coord = String.format(Locale.US, "%.6f,%.6f", location.getLongitude(), location.getLatitude());
        compositeSubscription.add(subscriber);
        IchebaoServer.getInstance().getService()
                .getWeather(coord)
                .compose(new KyxTransformer<WeatherGroup>())
                .subscribe(subscriber);
    }
}
