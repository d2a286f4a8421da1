/*
 * Shows a health screen for the user's default vehicle: water temperature, battery voltage, and a
 * list of stored trouble codes with a status icon for each vehicle system. onCreate inflates the
 * content into a stub, binds the views and attaches the list adapter over the shared dtcs list. It
 * then starts three independent requests, whose subscribers go into the base activity's
 * subscription(). Each subscriber changes its views in onNext only when the response carries data,
 * and passes errors to ErrorUtil.getErrorMsg. The trouble-code chain looks up details for each
 * uncleaned code and hands one combined list to the UI.
 */
package com.cysarex.ichebao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.DTC;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleConditionMeta;
import com.cysarex.ichebao.rx.KyxTransformer;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.iche.IchebaoService;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VehicleCondition extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleView;
    /**
     * Assigned in onCreate before the three request methods run; every one of them calls through
     * it.
     */
    IchebaoService service;
    /**
     * Set from UserData in onCreate; the screen finishes at once when it is null, so the request
     * methods read it without a check.
     */
    Vehicle vehicle;
    @BindView(R.id.water_temp)
    TextView tempValue;
    @BindView(R.id.water_temp_status)
    TextView tempStatus;
    @BindView(R.id.voltage)
    TextView voltageValue;
    @BindView(R.id.voltage_status)
    TextView voltageStatus;
    @BindView(R.id.voltage_unit)
    TextView voltageUnit;

    @BindView(R.id.dtc_list)
    RecyclerView dtcListView;
    CommonAdapter<DTC> dtcCommonAdapter;
    /**
     * Backing list held by dtcCommonAdapter; it is refilled in place so the adapter keeps the same
     * list reference.
     */
    List<DTC> dtcs = new ArrayList<>();
    @BindView(R.id.power_system)
    TextView powerSystem;
    @BindView(R.id.chassis_system)
    TextView chassisSystem;
    @BindView(R.id.body_system)
    TextView bodySystem;
    @BindView(R.id.signal_system)
    TextView signalSystem;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The vehicle is checked before setContentView, so finishing skips inflating and binding;
        // the return keeps the rest of onCreate, which dereferences vehicle, from running.
        vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle == null) {
            this.finish();
            return;
        }
        setContentView(R.layout.activity_standard);
        // The shared activity_standard layout supplies the title bar and a stub; the screen's own
        // content is swapped in and inflated before ButterKnife.bind, so the bound ids exist when
        // binding looks them up.
        ViewStub vs = (ViewStub) findViewById(R.id.view_stub);
        vs.setLayoutResource(R.layout.content_vehicle_condition);
        vs.inflate();
        ButterKnife.bind(this);
        titleView.setText(R.string.vehicle_condition);
        // The adapter must exist before dtcs() starts, because that subscriber calls
        // notifyDataSetChanged on it.
        initDtcView();
        service = IchebaoServer.getInstance().getService();
        waterTemp();
        voltage();
        dtcs();
    }

    /**
     * Uses a vertical list with dividers; each row shows code, summary, background text and a
     * month-day date taken from createdDate.
     */
    private void initDtcView() {
        dtcListView.setLayoutManager(new LinearLayoutManager(this));
        dtcListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        dtcCommonAdapter = new CommonAdapter<DTC>(this, R.layout.dtc_item, dtcs) {
            @Override
            protected void convert(ViewHolder holder, DTC dtc, int position) {
                UIFormatUtil.setText((TextView) holder.getView(R.id.dtc_code), dtc.code);
                UIFormatUtil.setText((TextView) holder.getView(R.id.dtc_summary), dtc.summary);
                UIFormatUtil.setText((TextView) holder.getView(R.id.dtc_detail), dtc.backKnowledge);
                UIFormatUtil.setMonthDay((TextView) holder.getView(R.id.dtc_time), dtc.createdDate);
            }
        };
        dtcListView.setAdapter(dtcCommonAdapter);
    }

    /**
     * Resets all four system icons to OK. It then marks a system as an exception for each code
     * whose first letter matches, ignoring case: P for power, C for chassis, B for body, U for
     * signal. Example: codes "p0300" and "U0100" turn power and signal to exception, while chassis
     * and body stay OK. A code with any other first letter changes nothing.
     */
    private void setDtcStatus(List<DTC> dtcs) {
        powerSystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_power_system, 0, R.mipmap.ic_status_ok);
        chassisSystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_chassis_system, 0, R.mipmap.ic_status_ok);
        bodySystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_body_system, 0, R.mipmap.ic_status_ok);
        signalSystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_signal_system, 0, R.mipmap.ic_status_ok);
        // With null or empty input, every system stays on the OK icon set just above.
        if (dtcs == null || dtcs.isEmpty()) {
            return;
        }
        for (DTC dtc : dtcs) {
            if (dtc.code.toUpperCase().startsWith("P")) {
                powerSystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_power_system, 0, R.mipmap.ic_status_exception);
            } else if (dtc.code.toUpperCase().startsWith("C")) {
                chassisSystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_chassis_system, 0, R.mipmap.ic_status_exception);
            } else if (dtc.code.toUpperCase().startsWith("B")) {
                bodySystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_body_system, 0, R.mipmap.ic_status_exception);
            } else if (dtc.code.toUpperCase().startsWith("U")) {
                signalSystem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_signal_system, 0, R.mipmap.ic_status_exception);
            }
        }
    }

    /**
     * Requests the water temperature for the vehicle. A successful result with data shows the
     * temperature as text, and the status is set to normal.
     */
    private void waterTemp() {
        Subscriber subscriber = new Subscriber<KyxHttpResult<VehicleConditionMeta>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ErrorUtil.getErrorMsg(e);
            }

            @Override
            public void onNext(KyxHttpResult<VehicleConditionMeta> vehicleConditionMetaKyxHttpResult) {
                if (vehicleConditionMetaKyxHttpResult == null || !vehicleConditionMetaKyxHttpResult.isSuccess()
                        || vehicleConditionMetaKyxHttpResult.data == null) {
                    return;
                }
                tempValue.setText(String.valueOf(vehicleConditionMetaKyxHttpResult.data.temperature));
                tempStatus.setText(R.string.normal);
            }
        };
        // Adding the subscriber to the activity's shared subscription set ties its lifetime to
        // that set.
        subscription().add(subscriber);
        service.getVehicleWaterTemp(vehicle.getKyxVehicleId())
                .compose(new KyxTransformer<>()).subscribe(subscriber);
    }

    /**
     * Requests the battery voltage, then shows it in volts and colors value, status and unit by a
     * fixed threshold.
     */
    private void voltage() {
        Subscriber subscriber = new Subscriber<KyxHttpResult<VehicleConditionMeta>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ErrorUtil.getErrorMsg(e);
            }

            @Override
            public void onNext(KyxHttpResult<VehicleConditionMeta> vehicleConditionMetaKyxHttpResult) {
                if (vehicleConditionMetaKyxHttpResult == null || !vehicleConditionMetaKyxHttpResult.isSuccess()
                        || vehicleConditionMetaKyxHttpResult.data == null) {
                    return;
                }
                // The server value is divided by 1000. For example, 12600 becomes 12.6, which the
                // next line formats with one decimal as "12.6" (the default locale picks the
                // decimal separator).
                float value = vehicleConditionMetaKyxHttpResult.data.voltage / 1000f;
                voltageValue.setText(String.format("%.1f", value));
                // Below 11, for example 10500 giving 10.5, the three views turn red and the status
                // reads abnormal. At 11.0 and above they use the primary color and read normal.
                // Both branches set every color, so each result fully overrides the previous
                // styling.
                if (value < 11) {
                    voltageStatus.setText(R.string.abnormal);
                    voltageValue.setTextColor(ContextCompat.getColor(VehicleCondition.this, R.color.red));
                    voltageStatus.setTextColor(ContextCompat.getColor(VehicleCondition.this, R.color.red));
                    voltageUnit.setTextColor(ContextCompat.getColor(VehicleCondition.this, R.color.red));
                } else {
                    voltageStatus.setText(R.string.normal);
                    voltageValue.setTextColor(ContextCompat.getColor(VehicleCondition.this, R.color.colorPrimary));
                    voltageStatus.setTextColor(ContextCompat.getColor(VehicleCondition.this, R.color.colorPrimary));
                    voltageUnit.setTextColor(ContextCompat.getColor(VehicleCondition.this, R.color.colorPrimary));
                }
            }
        };
        subscription().add(subscriber);
        service.getVehicleVoltage(vehicle.getKyxVehicleId())
                .compose(new KyxTransformer<>()).subscribe(subscriber);
    }

    /**
     * Loads the vehicle's trouble codes, replaces each one with its looked-up description, and
     * shows the final list and the per-system status.
     */
    private void dtcs() {
        Subscriber subscriber = new Subscriber<List<DTC>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ErrorUtil.getErrorMsg(e);
            }

            @Override
            public void onNext(List<DTC> dtcses) {
                // A null or empty list returns early, so the list and the status icons keep
                // whatever they showed before.
                if (dtcses == null || dtcses.isEmpty()) {
                    return;
                }
                // Clearing and then adding refills the adapter's own list, so notifyDataSetChanged
                // sees the new rows.
                dtcs.clear();
                dtcs.addAll(dtcses);
                dtcCommonAdapter.notifyDataSetChanged();
                setDtcStatus(dtcs);
            }
        };
        subscription().add(subscriber);
        // The chain flattens the vehicle's code list into single DTC items, drops cleaned or blank
        // ones, and looks up each remaining code. It then drops empty lookups and gathers the rest
        // with toList into one list. The work runs on the io scheduler, and that list is delivered
        // on the main thread.
        service.getVehicleDtc(vehicle.getKyxVehicleId())
                .flatMap(new Func1<KyxHttpResult<List<DTC>>, Observable<DTC>>() {
                    @Override
                    public Observable<DTC> call(KyxHttpResult<List<DTC>> result) {
                        // A null result, or null or empty data, emits nothing, so toList later
                        // delivers an empty list and onNext returns early.
                        if (result == null || result.data == null || result.data.isEmpty()) {
                            return Observable.empty();
                        }
                        return Observable.from(result.data);
                    }
                })
                .filter(new Func1<DTC, Boolean>() {
                    @Override
                    public Boolean call(DTC dtc) {
                        // Only records that are not cleaned and have a non-empty dtc string go on
                        // to a lookup.
                        return dtc != null && !dtc.cleaned && !TextUtils.isEmpty(dtc.dtc);
                    }
                })
                .flatMap(new Func1<DTC, Observable<DTC>>() {
                    @Override
                    public Observable<DTC> call(final DTC dtc) {
                        // Each code is queried by its dtc string. The first entry of the answer
                        // supplies the code, summary and detail text, and takes the original
                        // record's createdDate for the row's date.
                        return service.queryDtc(dtc.dtc).compose(new KyxTransformer<>())
                                .flatMap(new Func1<KyxHttpResult<List<DTC>>, Observable<DTC>>() {
                                    @Override
                                    public Observable<DTC> call(KyxHttpResult<List<DTC>> listKyxHttpResult) {
                                        if (listKyxHttpResult == null || listKyxHttpResult.data == null
                                                || listKyxHttpResult.data.isEmpty()) {
                                            // An empty lookup emits null instead of nothing, and
                                            // the filter below removes it, so that code is simply
                                            // left out of the list.
                                            return Observable.just(null);
                                        }
                                        DTC d = listKyxHttpResult.data.get(0);
                                        d.createdDate = dtc.createdDate;
                                        return Observable.just(d);
                                    }
                                });
                    }
                })
                .filter(new Func1<DTC, Boolean>() {
                    @Override
                    public Boolean call(DTC dtc) {
                        // Removes the nulls produced by empty lookups before the results are
                        // gathered into one list.
                        return dtc != null;
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
