/*
 * Shows the default vehicle's emergency cases as service records in a swipe-to-refresh list.
 * getCaseList fetches all cases on create and on each pull, sorts them by CaseBean's own ordering
 * and replaces the adapter contents. A row whose accident has no address shows a placeholder and
 * starts an asynchronous AMap reverse geocode. The found address is written back into that
 * CaseBean and the adapter is redrawn, so later binds show it. Tapping a row opens
 * RescueInfoActivity for that case.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.view.ecall.CaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

public class RescueCaseListActivity extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleView;
    @BindView(R.id.refreshView)
    SwipeRefreshLayout refreshView;
    /**
     * Created in init with an empty list; onCreate runs init before getCaseList, so both
     * getCaseList and decode find it set.
     */
    private ListAdapter<CaseBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_case_list);
        // Binding must come before init, which uses titleView and refreshView.
        ButterKnife.bind(this);
        init();
        getCaseList();
    }

    @OnClick(R.id.left_first_action)
    void onBack() {
        finish();
    }

    private void init() {
        titleView.setText("服务记录");
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs the same full fetch again; both subscriber callbacks clear the
                // spinner.
                getCaseList();
            }
        });
        ListView serviceLv = (ListView) findViewById(R.id.serviceLv);
        View emptyTv = findViewById(R.id.emptyTv);
        // The empty view shows while the adapter has no rows, including before the first response.
        serviceLv.setEmptyView(emptyTv);
        serviceLv.setAdapter(adapter = new ListAdapter<CaseBean>(this, new ArrayList<CaseBean>(), R.layout.item_service) {
            @Override
            protected void setItem(View itemView, final CaseBean data, int position) {
                TextView statusTv = (TextView) itemView.findViewById(R.id.statusTv);
                TextView typeTv = (TextView) itemView.findViewById(R.id.typeTv);
                TextView timeTv = (TextView) itemView.findViewById(R.id.timeTv);
                TextView locationTv = (TextView) itemView.findViewById(R.id.locationTv);
                // With no latest status the row shows "in progress", and the type falls back to
                // "emergency rescue".
                statusTv.setText(data.latestStatusInfo == null ? "处理中" : data.latestStatusInfo.receiptStatus);
                typeTv.setText("服务类型: " + (data.latestStatusInfo == null ? "紧急救援" : data.latestStatusInfo.serviceContent));
                timeTv.setText("触发时间: " + data.accident.happenedAt);
                // A missing address starts a lookup on every bind until decode stores one, so a
                // row rebound before the reply arrives starts another lookup.
                if (data.accident.address == null) {
                    locationTv.setText("正在获取...");
                    decode(data);
                } else
                    locationTv.setText(data.accident.address);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RescueCaseListActivity.this, RescueInfoActivity.class);
                        // Same "caseId" extra that RescueActivity puts for a new case.
                        intent.putExtra("caseId", data.accident.id);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void getCaseList() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // With no default vehicle, or one without a Kyx id, nothing is fetched and the screen
        // closes after a toast.
        if (vehicle == null || vehicle.getKyxVehicleId() == null) {
            ToastUtil.getInstance().showShortToast("车辆为空");
            RescueCaseListActivity.this.finish();
            return;
        }
        Subscriber<KyxHttpResult<List<CaseBean>>> subscriber = new Subscriber<KyxHttpResult<List<CaseBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                refreshView.setRefreshing(false);
                e.printStackTrace();
            }

            @Override
            public void onNext(KyxHttpResult<List<CaseBean>> result) {
                refreshView.setRefreshing(false);
                // A null list leaves the current rows as they are; otherwise it is sorted in place
                // by CaseBean's compareTo and replaces the adapter contents.
                if (result.data != null) {
                    Collections.sort(result.data);
                    adapter.refresh(result.data);
                }
            }
        };
        EcallServer.getApiStore().getAllCaseList(vehicle.getKyxVehicleId())
                .compose(new CommonTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * Reverse-geocodes a case's accident point into a formatted address and stores it on that same
     * bean.
     */
    private void decode(final CaseBean c) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        LatLonPoint latLonPoint = c.accident.getPoint();
        // With no point there is no lookup, and the row keeps its placeholder text.
        if (latLonPoint == null)
            return;
        // 200-metre search radius around the point, in AMap's coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (regeocodeResult != null) {
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                    if (address != null) {
                        // Stored on the shared CaseBean, so the next bind takes the address branch
                        // and does not query again.
                        c.accident.address = address.getFormatAddress();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // Returns at once; the listener above receives the result later.
        geocodeSearch.getFromLocationAsyn(query);
    }
}
