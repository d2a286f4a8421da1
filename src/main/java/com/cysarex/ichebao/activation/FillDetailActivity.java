/*
 * Edits a vehicle passed in the intent: the form is filled from that Vehicle, the user can pick a
 * plate province, a brand and model, and scan a device code, and then save. Saving checks the
 * plate and either adds the vehicle on the server (it has no vehicle id yet) or updates it. The
 * server's copy then replaces mVehicle, is written to UserData and announced on RxBus. If
 * checkBinding sees a new serial or order number, bindDevice runs and getHealthlinkUser picks the
 * next screen; otherwise the profile screen opens. mSn, mHwId and mInsuranceId are shared state,
 * set in onCreate, by the scan result and by the insurance lookup, and read when saving.
 */
package com.cysarex.ichebao.activation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.ActivateDeviceActivity;
import com.cysarex.ichebao.activity.BaseActivity;
import com.cysarex.ichebao.activity.HealthlinkUserInfoActivity;
import com.cysarex.ichebao.activity.MainActivity;
import com.cysarex.ichebao.activity.VehicleBrands;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.databinding.ActFillDetailBinding;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.PermissionUtil;
import com.cysarex.ichebao.utils.VehicleUtils;
import com.cysarex.ichebao.view.ecall.LoadingDialog;
import com.cysarex.ichebao.view.ecall.UserFormBean;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

@RuntimePermissions
public class FillDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the scan screen; onActivityResult matches it to read the "result" extra.
     */
    public static final int REQUEST_QR_CODE = 8;
    /**
     * Intent extra key for the serializable Vehicle that start() puts and onCreate reads back.
     */
    public static final String VEHICLE_INFO_KEY = "vehicle_info_key";
    private static final int REQUEST_VEHICLE_MODEL = 16;
    /**
     * Vehicle being edited. After a successful add or update it is replaced by the server's copy,
     * so a later bind uses the id the server returned.
     */
    private Vehicle mVehicle;
    private ActFillDetailBinding mBinding;

    /**
     * Serial and hardware id of the device to bind. They start empty and are filled from the
     * vehicle's device or from a scan; checkBinding needs both to be non-empty.
     */
    private String mSn = "";
    private String mHwId = "";
    /**
     * Last six characters of the insurance order id. checkBinding compares it with the order field
     * to tell whether the user changed it.
     */
    private String mInsuranceId = "";
    /**
     * Created only when the insurance order has to be fetched; the subscriber field dismisses it
     * on both result and error.
     */
    private LoadingDialog loadingDialog;

    public static void start(Context context, Vehicle vehicle) {
        Intent intent = new Intent(context, FillDetailActivity.class);
        intent.putExtra(VEHICLE_INFO_KEY, vehicle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.act_fill_detail);
        mBinding.includeTitle.barTitle.setText("车辆编辑");

        mBinding.includeTitle.barLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Province picker: the dialog's one button is labelled cancel and just closes it; tapping
        // a grid cell writes that province into the field and dismisses it.
        mBinding.tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog dialog = new MaterialDialog.Builder(FillDetailActivity.this)
                        .title(R.string.select_province)
                        .customView(R.layout.province, false)
                        .positiveText(R.string.cancel)
                        .show();
                final String[] provinces = getResources().getStringArray(R.array.vehicle_province);
                GridView gridView = (GridView) dialog.getCustomView().findViewById(R.id.grid_view);
                gridView.setAdapter(new ArrayAdapter(FillDetailActivity.this, android.R.layout.simple_list_item_1, provinces));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mBinding.tvProvince.setText(provinces[position]);
                        dialog.dismiss();
                    }
                });
            }
        });
        mBinding.ivScan.setOnClickListener(this);

        // The chosen model comes back through onActivityResult under REQUEST_VEHICLE_MODEL.
        mBinding.tvBrandModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillDetailActivity.this, VehicleBrands.class);
                startActivityForResult(intent, REQUEST_VEHICLE_MODEL);
            }
        });
        // After confirmation, ACTION_DIAL only opens the dialer with the number filled in. Nothing
        // is called without the user, and no call permission is needed.
        mBinding.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(FillDetailActivity.this)
                        .title("确定拨打？")
                        .content("4000-123-456")
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000-123-456"));
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        });
        // Reads the form and saves it. The plate is the province field joined to the number field,
        // so "A" and "B12345" give "AB12345"; a plate that VehicleUtils rejects shows a tip and
        // nothing is sent.
        mBinding.btFillPlactNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chassisNum = mBinding.chassisNumber.getText().toString().trim();
                String engineNum = mBinding.etEngineNum.getText().toString().trim();
                String orderId = mBinding.etOrderId.getText().toString().trim();
                String plateNum = mBinding.tvProvince.getText().toString().trim()
                        + mBinding.etFillPlateNum.getText().toString().trim();
                if (!VehicleUtils.isCarLicense(plateNum)) {
                    showTip(R.string.e_plate_num);
                    return;
                }
                // An empty vehicle id means the vehicle is not on the server yet, so it is added;
                // otherwise it is updated. The add call passes null for the binding and extra
                // fields, while the update call passes empty strings.
                if (TextUtils.isEmpty(mVehicle.getVehicleId())) {
                    //没有vehicleId 意味着车辆还没有添加
                    addVehicle(mVehicle.getKyxVehicleId(), plateNum, mVehicle.getModel_id()
                            , chassisNum, engineNum, null, null, orderId);
                } else {
                    updateVehicle(mVehicle.getVehicleId(), plateNum, mVehicle.getModel_id()
                            , chassisNum, engineNum, "", "", orderId);
                }
            }
        });

        // The listeners above read mVehicle only when clicked, so setting it here, after they are
        // attached, is enough.
        mVehicle = (Vehicle) getIntent().getSerializableExtra(VEHICLE_INFO_KEY);
        // The stored plate must not be empty: its first character fills the province field and the
        // rest fills the number field, so "AB123" splits into "A" and "B123".
        mBinding.tvProvince.setText(mVehicle.getPlateNum().substring(0, 1));
        mBinding.etFillPlateNum.setText(mVehicle.getPlateNum().substring(1, mVehicle.getPlateNum().length()));
        mBinding.tvBrandModel.setText(mVehicle.getModel_Name());
        mBinding.setVehicle(mVehicle);
        // Seeds the serial and hardware id from the bound device. checkBinding can then tell an
        // unchanged device from a newly scanned one.
        Device device = mVehicle.getDevice();
        if (device != null) {
            mSn = device.getSn();
            mHwId = device.getHw_id();
            if (mSn != null) {
                mBinding.etDeviceNum.setText(mSn);
            }
        }

        // The order number is taken from the vehicle if it has one. Otherwise it is fetched by the
        // kyx vehicle id behind a loading dialog, using the subscriber field declared at the end
        // of the class.
        if (mVehicle.insurance != null && !TextUtils.isEmpty(mVehicle.insurance.insuranceOrderId)) {
            setInsuranceOrder(mVehicle.insurance.insuranceOrderId);
        } else {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            subscription().add(subscriber);
            IchebaoServer.getInstance().getService().getInsuranceByVehicleId(mVehicle.getKyxVehicleId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Keeps only the last six characters: "ORD123456789" gives "456789". An id of six characters
     * or fewer changes nothing, so mInsuranceId stays empty and the order field keeps its text.
     */
    private void setInsuranceOrder(String insuranceOrderId) {
        int length = insuranceOrderId.length();
        if (length > 6) {
            mInsuranceId = insuranceOrderId.substring(length - 6);
            mBinding.etOrderId.setText(mInsuranceId);
        }
    }


    /**
     * Only the scan icon is routed here; the other views have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                checkCameraPermission();
                break;
        }
    }

    /**
     * From Android M on, camera access is asked for at runtime through RxPermissions. If it is
     * granted the scan screen opens, and if it is refused the settings dialog is shown. On older
     * versions the permission comes with installation, so the scan opens straight away.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new RxPermissions(this)
                    .requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Subscriber<Permission>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }


                        @Override
                        public void onNext(Permission permission) {
                            if (TextUtils.equals(permission.name, Manifest.permission.CAMERA)) {
                                if (permission.granted) {
                                    startActivityForResult(new Intent(FillDetailActivity.this, ActivateDeviceActivity.class), REQUEST_QR_CODE);
                                } else {
                                    showNeverAskForCamera();
                                }
                            }

                        }
                    });
        } else {
            startActivityForResult(new Intent(FillDetailActivity.this, ActivateDeviceActivity.class), REQUEST_QR_CODE);
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, so backing out of either screen leaves the form
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VEHICLE_MODEL:
                    // The label shows brand and model name joined together, and the model id goes
                    // onto mVehicle so the next save sends it.
                    VehicleModel model = (VehicleModel) data.getSerializableExtra("vehicle_model");
                    if (model != null) {
                        mBinding.tvBrandModel.setText(model.getBrand_name() + model.getModel_name());
                        mVehicle.setModel_id(model.getModel_id());
                        mVehicle.setVehicleModel(model);
                    }
                    break;
                case REQUEST_QR_CODE:
                    if (resultCode == RESULT_OK) {
                        String result = data.getStringExtra("result");
                        // The scan result holds the serial and the hardware id, split at the first
                        // line break. For example, "SN01\nHW02" gives serial "SN01" and hardware
                        // id "HW02"; the serial is trimmed, so "SN01\r\nHW02" gives the same. If no
                        // break is found past position 0, both values stay as they were.
                        int pos = result.indexOf("\n");
                        if (pos <= 0) {
                            pos = result.indexOf("\r\n");
                        }
                        if (pos > 0) {
                            mSn = result.substring(0, pos).trim();
                            mHwId = result.substring(pos + 1);
                            mBinding.etDeviceNum.setText(mSn);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens the scan screen once the permission is held, but only if PermissionUtil reports the
     * camera usable; otherwise the settings dialog is shown.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void showCamera() {
        if (PermissionUtil.isCameraCanUse()) {
            startActivityForResult(new Intent(FillDetailActivity.this, ActivateDeviceActivity.class), REQUEST_QR_CODE);

        } else {
            showNeverAskForCamera();
        }

    }

    /**
     * Explains why the camera is needed. Permit continues the request through request.proceed();
     * reject calls request.cancel().
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    public void showRationaleForCamera(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .title(R.string.permission_title)
                .content(R.string.permission_content)
                .negativeText(R.string.reject)
                .positiveText(R.string.permit)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .build()
                .show();
    }


    /**
     * Shown when the camera permission stays refused. The settings button opens this app's detail
     * page through PermissionUtil, where the user can grant it by hand.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        // Show a message and guide the user to the Settings
        new MaterialDialog.Builder(this)
                .title(R.string.permission_title)
                .content(R.string.permission_content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.setting)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PermissionUtil.openAppDetail(getApplicationContext());
                    }
                })
                .build()
                .show();
    }

    /**
     * Opens the profile screen with the saved vehicle in the "vehicle" extra.
     */
    private void showVehicleProfile(Vehicle vehicle) {
        Intent intent = new Intent(this, VehicleProfile.class);
        intent.putExtra("vehicle", vehicle);
        this.startActivity(intent);
    }

    /**
     * Decides whether saving goes on to bind a device. It is false when the serial or hardware id
     * is empty. It is also false when the vehicle already has a device with the same serial and
     * the order field equals mInsuranceId. For example, device "SN01", mSn "SN01" and order
     * "456789" in both gives false; changing the field to "000000" gives true. It reads mVehicle,
     * which by then is the server's copy.
     */
    private boolean checkBinding() {
        if (TextUtils.isEmpty(mSn) || TextUtils.isEmpty(mHwId)) {
            return false;
        }

        Device device = mVehicle.getDevice();
        if (device != null) {
            String sn = device.getSn();
            String oriderId = mBinding.etOrderId.getText().toString();
            if (mSn.equals(sn) && mInsuranceId.equals(oriderId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the edited fields to the server; orderId is not sent and is used only if a bind
     * follows. A null result does nothing, and a failed result shows the server's message and
     * stays on this screen.
     */
    private void updateVehicle(final String vehicleId, final String plateNum, final String modelId,
                               final String VIN, final String engineNo, final String bindDevice,
                               final String kyxVehicleId, final String orderId) {
        Subscriber<IchebaoHttpResult<Void>> subscriber = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(IchebaoHttpResult<Void> voidResult) {
                if (voidResult != null && !voidResult.isSuccess()) {
                    ToastUtil.getInstance().showShortToast(voidResult.errMsg);
                    return;
                }
                if (voidResult != null && voidResult.userVehicle != null) {
                    // The server's vehicle gets the locally held model and device. checkBinding
                    // then compares the scanned serial with the device that was already bound.
                    voidResult.userVehicle.setVehicleModel(mVehicle.getVehicleModel());
                    voidResult.userVehicle.setDevice(mVehicle.getDevice());
                    //成功
                    UserData.getInstance().updateLocalVehicle(voidResult.userVehicle);
                    mVehicle = voidResult.userVehicle;
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE, null));
                    // Either the bind follows, and its own success decides the next screen, or the
                    // save ends here by opening the profile and closing this screen.
                    if (checkBinding()) {
                        bindDevice(mVehicle.getKyxVehicleId(), mSn, mHwId, orderId);
                    } else {
                        ToastUtil.getInstance().showShortToast("车辆信息保存成功");
                        showVehicleProfile(voidResult.userVehicle);
                        finish();
                    }
                }
            }

        };
        subscription().add(subscriber);
        IchebaoServer.getInstance().updateVehicle(subscriber, vehicleId,
                plateNum, modelId, VIN, engineNo, bindDevice, kyxVehicleId);
    }

    /**
     * KyxVehicleId and orderId are not sent with the add request. The device binding that may
     * follow it uses orderId and the id of the vehicle the server returned.
     */
    private void addVehicle(final String KyxVehicleId, final String plateNum, final String modelId,
                            final String VIN, final String engineNo, final String bindDevice,
                            final String extraInfo5, final String orderId) {
        Subscriber<IchebaoHttpResult<Void>> subscriber = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(e.toString());
            }

            @Override
            public void onNext(IchebaoHttpResult<Void> voidResult) {
                // A failed result shows the server message and stops. Only a result that carries a
                // vehicle moves on.
                if (voidResult != null && !voidResult.isSuccess()) {
                    ToastUtil.getInstance().showShortToast(voidResult.errMsg);
                    return;
                }
                if (voidResult != null && voidResult.userVehicle != null) {
                    // Only the model is copied here. The device is whatever the server's vehicle
                    // carries, and checkBinding compares against that.
                    voidResult.userVehicle.setVehicleModel(mVehicle.getVehicleModel());
                    mVehicle = voidResult.userVehicle;
                    UserData.getInstance().addLocalVehicle(voidResult.userVehicle);
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE, null));
                    if (checkBinding()) {
                        bindDevice(mVehicle.getKyxVehicleId(), mSn, mHwId, orderId);
                    } else {
                        ToastUtil.getInstance().showShortToast("车辆信息保存成功");
                        //成功
                        showVehicleProfile(voidResult.userVehicle);
                        finish();
                    }
                }
            }
        };
        subscription().add(subscriber);
        IchebaoServer.getInstance().addVehicle(subscriber, plateNum, modelId, VIN, engineNo, bindDevice, extraInfo5);

    }


    /**
     * Binds the device to the vehicle by kyx id, serial, hardware id and order number. On success
     * the returned device is set on mVehicle and stored, an activation event is sent, and
     * getHealthlinkUser chooses the next screen. A failed or null result shows a tip and stays on
     * this screen.
     */
    private void bindDevice(String kyxVehicleId, String sn, String hwId, String orderId) {
        Subscriber<IchebaoHttpResult<Device>> subscriber = new Subscriber<IchebaoHttpResult<Device>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(IchebaoHttpResult<Device> result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        mVehicle.setDevice(result.data);
                        UserData.getInstance().addLocalVehicle(mVehicle);
                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE, null));
                        ToastUtil.getInstance().showShortToast("绑定成功");
                        getHealthlinkUser();
                    } else {
                        showTip(result.getErrMsg());
                    }

                } else {
                    showTip("绑定失败");
                }

            }
        };
        subscription().add(subscriber);
        IchebaoServer.getInstance().bindDevice(subscriber, kyxVehicleId, sn, hwId, orderId);
    }

    /**
     * Picks the screen after a bind. It looks up the default vehicle in UserData, not mVehicle,
     * and returns without moving on if that vehicle has no kyx id or no device. Data in the result
     * leads to MainActivity. No data, or an HTTP 404, leads to HealthlinkUserInfoActivity, and any
     * other error leads to MainActivity. Every path that navigates also closes this screen.
     */
    private void getHealthlinkUser() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle == null || vehicle.getKyxVehicleId() == null || vehicle.getDevice() == null) {
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show(getString(R.string.please_wait));
        Subscriber<KyxHttpResult<UserFormBean>> subscriber = new Subscriber<KyxHttpResult<UserFormBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                    Intent intent = new Intent(FillDetailActivity.this, HealthlinkUserInfoActivity.class);
                    FillDetailActivity.this.startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(FillDetailActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onNext(KyxHttpResult<UserFormBean> result) {
                if (result != null && result.data != null) {
                    startActivity(new Intent(FillDetailActivity.this, MainActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(FillDetailActivity.this, HealthlinkUserInfoActivity.class);
                    FillDetailActivity.this.startActivity(intent);
                    finish();
                }
            }
        };
        subscription().add(subscriber);
        EcallServer.getApiStore().getHealthlinkUser(vehicle.getKyxVehicleId())
                .compose(new CommonTransformer<UserFormBean>())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dialog.dismiss();
                    }
                })
                .subscribe(subscriber);

    }

    /**
     * Serves only the insurance lookup started in onCreate. loadingDialog is assigned there before
     * this subscribes, and the order number is applied only when the response carries a non-empty
     * id.
     */
    Subscriber<IchebaoHttpResult<Void>> subscriber = new Subscriber<IchebaoHttpResult<Void>>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            loadingDialog.dismiss();
        }

        @Override
        public void onNext(IchebaoHttpResult<Void> result) {
            loadingDialog.dismiss();
            if (result != null && result.insuranceOrder != null
                    && !TextUtils.isEmpty(result.insuranceOrder.insuranceOrderId)) {
                setInsuranceOrder(result.insuranceOrder.insuranceOrderId);

            }
        }
    };
}
