/*
 * Shows the user's locally stored vehicles in a list, adding model details fetched from the
 * server, and lets the user unbind a vehicle's device after confirming in a dialog. onCreate
 * builds the layout and title bar, creates the adapter and then starts the fetch. The fetch sends
 * all local model ids as one comma-separated string, attaches each returned model to the local
 * vehicle at the same position, and hands that list to the adapter. A delete tap travels from the
 * adapter's listener to the confirmation dialog and then to unbindDevice, which reports success or
 * the error to the user.
 */
package com.cysarex.ichebao.activation;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.BaseActivity;
import com.cysarex.ichebao.databinding.ActChooseVehicleBinding;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.view.ecall.LoadingDialog;

import java.util.List;

import rx.Subscriber;

public class ChooseVehicleActivity extends BaseActivity{
    private ChooseVehicleAdapter mChooseVehicleAdapter;
    private ActChooseVehicleBinding mBinding;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this,R.layout.act_choose_vehicle);
        mBinding.includeTitle.barTitle.setText("选择车辆");
        mBinding.includeTitle.barLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter must exist before getVehicleList runs, because its callback calls setData on
        // it.
        initRecyclerView();
        getVehicleList();
    }

    /**
     * With no local vehicles, it returns before showing a loading dialog or sending a request, so
     * the adapter keeps null data and shows zero rows.
     */
    private void getVehicleList(){
        final List<Vehicle> localVehicleList = UserData.getInstance().getLocalVehicleList();
        if(localVehicleList==null || localVehicleList.size()==0) return;
        String modelIds = joinModelId(localVehicleList);
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Each callback dismisses the loading dialog, so it closes whether the request emits,
        // fails or completes.
        Subscriber subscriber = new Subscriber<List<VehicleModel>>(){
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                showTip(e.toString());
            }

            @Override
            public void onNext(List<VehicleModel> list) {
                loadingDialog.dismiss();
                if(list==null || list.size()<=0) return;
                //IchebaoServer返回的vehicleModel需要和localVehicle一一对应 并setVehicleModel
                for (int i = 0;i< list.size(); i++) {
                    // Models are matched by index, not by id: for ids "12,7" the first returned
                    // model goes to the vehicle with id 12 and the second to the one with id 7.
                    localVehicleList.get(i).setVehicleModel(list.get(i));
                }
                // The adapter receives this same list object, so the models just set are what the
                // rows bind against.
                mChooseVehicleAdapter.setData(localVehicleList);
                mChooseVehicleAdapter.notifyDataSetChanged();
            }
        };
        // The subscriber is registered with the base activity's subscription() before the request
        // is issued.
        subscription().add(subscriber);
        IchebaoServer.getInstance().getModelInfo(subscriber,modelIds);
    }

    /**
     * A comma goes only between ids, never after the last: ids 12, 7 and 30 give "12,7,30", and a
     * single vehicle gives "12" with no comma.
     */
    private String joinModelId(List<Vehicle> list){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Vehicle vehicle = list.get(i);
            if(i == list.size() - 1){
                sb.append(vehicle.getModel_id());
            } else {
                sb.append(vehicle.getModel_id());
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mChooseVehicleAdapter = new ChooseVehicleAdapter(this);
        mBinding.rvChooseVehicle.setLayoutManager(layoutManager);
        mBinding.rvChooseVehicle.setAdapter(mChooseVehicleAdapter);
        mChooseVehicleAdapter.setOnDelVehicleListener(new ChooseVehicleAdapter.OnDelVehicleListener() {
            @Override
            public void onDelVehicle(final String sn) {
                // The confirm label is on the negative button and cancel is on the positive one,
                // so only the confirm button, through onNegative, calls unbindDevice; cancel has
                // no callback.
                new MaterialDialog.Builder(ChooseVehicleActivity.this)
                        .title(R.string.unbind_device)
                        .content(R.string.unbind_tip)
                        .negativeText(R.string.confirm)
                        .positiveText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                unbindDevice(sn);
                            }
                        }).show();
            }
        });
    }

    /**
     * Unbinds the device with the given serial, with no loading dialog.
     */
    private void unbindDevice(String sn){
        Subscriber subscriber = new Subscriber<IchebaoHttpResult<Device>>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(e.toString());
            }

            @Override
            public void onNext(IchebaoHttpResult<Device> deviceIchebaoHttpResult) {
                // Success is shown only when both the result and its data are non-null; a reply
                // without data shows nothing.
                if(deviceIchebaoHttpResult!=null && deviceIchebaoHttpResult.data!=null)
                    ToastUtil.getInstance().showShortToast(R.string.delete_device_success);
            }
        };
        IchebaoServer.getInstance().unbindDevice(subscriber,sn);
    }

}
