/*
 * Lists the trips of one day for the default vehicle, newest first, with pull-to-refresh. initData
 * takes the day from the bundle's "calendar" entry. initView turns it into calendarStr, which is
 * both the bar title and the date sent to getTripsByDate. Each refresh re-reads the default
 * vehicle. The swipe spinner is stopped on every outcome: success, error, or no usable vehicle.
 */
package com.cysarex.ichebao.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.TripListAdapter;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.DateTimeUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;

public class SingleDayTripActivity extends BaseActivity {

    @BindView(R.id.trip_list_view)
    UltimateRecyclerView mTripListView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.bar_title)
    TextView barTitle;

    /**
     * Formatted once from calendar in initView. It is reused unchanged for every refresh.
     */
    String calendarStr;
    Calendar calendar;

    @OnClick(R.id.bar_back)
    void onBack() {
        finish();
    }

    TripListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_day_trip);
        ButterKnife.bind(this);
        // initView formats calendar, so initData must already have filled it by this point.
        initView();
        initListener();
        refreshList();
    }

    @Override
    protected void initData(Bundle bundle) {
        calendar = (Calendar)bundle.getSerializable("calendar");
    }

    private void initView() {
        mTripListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TripListAdapter(this);
        mTripListView.setAdapter(mAdapter);
        mTripListView.addItemDividerDecoration(this);
        mTripListView.setEmptyView(R.layout.trip_list_empty);

        calendarStr = DateTimeUtil.getCalendarStr(calendar);
        barTitle.setText(calendarStr);
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    /**
     * Without a default vehicle or its Kyx id no request is made. The spinner is simply stopped so
     * it doesn't spin forever.
     */
    private void refreshList() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle != null && vehicle.getKyxVehicleId() != null) {
            getTrips(vehicle.getKyxVehicleId(), calendarStr);
        } else {
            dismissRefresh();
        }
    }

    /**
     * The trip list is sorted in place and then handed to the adapter. An empty list switches the
     * recycler to its empty layout.
     */
    private void getTrips(String vehicleId, String date) {
        Subscriber tripSubscriber = new Subscriber<IchebaoHttpResult<List<Trip>>>() {
            @Override
            public void onCompleted() {
                dismissRefresh();
            }

            @Override
            public void onError(Throwable e) {
                dismissRefresh();
            }

            @Override
            public void onNext(IchebaoHttpResult<List<Trip>> listIchebaoHttpResult) {
                Comparator<Trip> comparator = new Comparator<Trip>() {
                    @Override
                    public int compare(Trip lhs, Trip rhs) {
                        // Descending by tripBegin, so later trips come first; a trip with no begin time comes last.
                        return Long.compare(rhs.tripBegin == null ? 0 : rhs.tripBegin.getTime(), lhs.tripBegin == null ? 0 : lhs.tripBegin.getTime());
                    }
                };

                // Sorts the response list itself. The adapter receives the same, now ordered,
                // list.
                Collections.sort(listIchebaoHttpResult.data, comparator);
                mAdapter.setData(listIchebaoHttpResult.data);
                if (listIchebaoHttpResult.data.isEmpty()) {
                    mTripListView.showEmptyView();
                }
            }
        };
        IchebaoServer.getInstance().getTripsByDate(tripSubscriber, vehicleId, date);
    }

    /**
     * Called from both onCompleted and onError, so a failed request still ends the refresh
     * animation.
     */
    private void dismissRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
