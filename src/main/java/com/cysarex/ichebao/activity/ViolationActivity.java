/*
 * Shows the violation records of the user's default vehicle. onCreate sets up an empty list, then
 * getViolations requests records from the server using the plate, VIN and engine number. A
 * successful reply fills the list with uncleaned violations and shows the more view only when
 * cleaned ones exist. Missing vehicle data or an empty reply opens a dialog that sends the user to
 * VehicleAddActivity and closes this screen. The last reply is kept so more can pass it to
 * ViolationHistoryActivity.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.adapter.ViolationAdapter;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.Violation;
import com.cysarex.ichebao.model.ViolationResponse;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;

import java.util.ArrayList;

import rx.Subscriber;

public class ViolationActivity extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleTv;
    @BindView(R.id.lv_violation)
    ListView violationLv;
    @BindView(R.id.tv_no_data)
    TextView noDatTv;
    @BindView(R.id.view_more)
    View moreView;

    private ListAdapter<Violation> violationListAdapter;

    /**
     * The last reply from the server, null until onNext delivers one with records.
     */
    private ViolationResponse violationResponse;

    @OnClick(R.id.bar_left)
    void back() {
        finish();
    }

    @OnClick(R.id.view_more)
    void more() {
        Intent intent = new Intent(this, ViolationHistoryActivity.class);
        // This key must match the one ViolationHistoryActivity reads with getSerializable in its
        // initData.
        intent.putExtra("violationResponse", violationResponse);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation);
        ButterKnife.bind(this);
        initView();
        getViolations();
    }

    private void initView() {
        titleTv.setText(R.string.title_violation);
        // Starts empty, so the no-data view shows until resetWithViolations refreshes the adapter.
        violationListAdapter = new ViolationAdapter(this, new ArrayList<Violation>());
        violationLv.setAdapter(violationListAdapter);
        violationLv.setEmptyView(noDatTv);
    }

    private void getViolations() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // If any one of the three identifiers is missing, no request is sent and the dialog leads
        // to the add-vehicle screen instead.
        if (vehicle == null || vehicle.getPlateNum() == null || vehicle.getVin() == null || vehicle.getEngine_num() == null) {
            showVehicleDialog("前往补充车辆信息");
            return;
        }

        Subscriber<IchebaoHttpResult<ViolationResponse>> subscriber = new Subscriber<IchebaoHttpResult<ViolationResponse>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are only reported as a tip, and the list keeps whatever it showed
                // before.
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(IchebaoHttpResult<ViolationResponse> httpResult) {
                // A reply with no data or no records is handled like missing vehicle information,
                // and the server's msg becomes the dialog text.
                if (httpResult.data == null || httpResult.data.records == null) {
                    showVehicleDialog(httpResult.msg);
                } else {
                    resetWithViolations(httpResult.data);
                }
            }
        };

        IchebaoServer.getInstance().getViolations(subscriber, vehicle.getPlateNum(), vehicle.getVin(), vehicle.getEngine_num());

    }

    private void showVehicleDialog(String msg) {
        new MaterialDialog.Builder(this)
                .content(msg)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(ViolationActivity.this, VehicleAddActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so going back from the add screen does not
                        // land here again.
                        finish();
                    }
                })
                .show();
    }

    private void resetWithViolations(ViolationResponse response) {
        violationResponse = response;
        violationListAdapter.refresh(response.getUncleanedViolations());
        // Hides the more view when the cleaned list is empty and shows it otherwise.
        moreView.setVisibility(response.getCleanedViolations().isEmpty() ? View.GONE : View.VISIBLE);
    }
}
