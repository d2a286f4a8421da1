/*
 * Shows one vehicle's profile read-only and handles binding and unbinding its device, while detail
 * editing happens in FillDetailActivity, which opening edit hands off to. onCreate finds the
 * vehicle from the intent, the local UserData cache or the server, adds insurance data if the
 * order id is missing, and passes it to setVehicle. setVehicle fills the views, loads the model if
 * absent and always asks the server again, and that reply becomes mVehicle and goes back to the
 * cache. Binding goes through the camera permission check, a scan or code-entry screen and
 * onActivityResult, then the bind request, setDevice, an RxBus event and the Healthlink user
 * check. mVehicle, mVehicleModel, mEditable and mBuyDate are shared by these callbacks, and
 * setVehicleModel and setDevice need mVehicle to be set first.
 */
package com.cysarex.ichebao.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.toolkit.ToastUtil;
import com.dt.pandora.toolkit.Toolkit;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activation.FillDetailActivity;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.CwsInsurance;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.rx.IchebaoTransformer;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.PermissionUtil;
import com.cysarex.ichebao.utils.VehicleUtils;
import com.cysarex.ichebao.view.AllCapTransformationMethod;
import com.cysarex.ichebao.view.ecall.LoadingDialog;
import com.cysarex.ichebao.view.ecall.UserFormBean;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The annotation makes PermissionsDispatcher generate VehicleProfilePermissionsDispatcher, which
 * runs showCamera only after the camera permission is granted and sends the other outcomes to the
 * annotated callbacks below.
 */
@RuntimePermissions
public class VehicleProfile extends BaseActivity {

    /**
     * Used for both ActivateDeviceActivity and InputCodeActivity, so a scanned code and a typed
     * code come back through the same parsing in onActivityResult.
     */
    private static final int REQUEST_QR_CODE = 10;

    /**
     * Request code for VehicleBrands; its result carries the chosen VehicleModel under the
     * "vehicle_model" extra.
     */
    private static final int REQUEST_VEHICLE_MODEL = 1;

    private static final int REQUEST_DEVICE = 2;

    @BindView(R.id.logo)
    ImageView mLogo;

    @BindView(R.id.engine_no)
    EditText mEngineNo;

    @BindView(R.id.vin)
    EditText mVin;

    @BindView(R.id.mileage)
    EditText mMileage;

    @BindView(R.id.qood_mileage)
    EditText mQoodMileage;

    @BindView(R.id.oil_type)
    TextView mOilType;

    @BindView(R.id.province)
    TextView mProvince;

    @BindView(R.id.plate)
    EditText mPlate;

    @BindView(R.id.maintain)
    TextView mMaintain;

    @BindView(R.id.reg_num)
    EditText mRegNum;

    @BindView(R.id.purchase_date)
    TextView mPurchaseDate;

    @BindView(R.id.brand)
    TextView mBrand;

    @BindView(R.id.model)
    TextView mModel;

    @BindView(R.id.bind_device)
    Button mBindButton;

    @BindView(R.id.sn)
    TextView mDeviceSN;

    @BindView(R.id.order_date)
    TextView mInsuranceOrder;

    @BindView(R.id.input_code)
    TextView mInputCode;

    @BindView(R.id.layout_purchase_date)
    View mPurchaseLayout;

    @BindView(R.id.layout_device)
    View mLayoutDevice;

    @BindView(R.id.bar_right)
    TextView mAction;

    @BindView(R.id.bar_title)
    TextView mTitle;

    @BindString(R.string.unknown_error)
    String mUnknownError;

    /**
     * Vehicle on screen; replaced by the server copy in getVehicle and updateVehicle, and
     * setDevice writes the device and insurance onto it.
     */
    Vehicle mVehicle;

    /**
     * Model of the vehicle, from the vehicle itself, getModelInfo or the brand picker;
     * updateVehicle refuses to send while it is null.
     */
    VehicleModel mVehicleModel;

    /**
     * Gates the model, plate, bind and code-entry clicks; onCreate sets it false, so those clicks
     * open nothing or go to the bind flow instead of the save prompt.
     */
    boolean mEditable;

    @OnClick(R.id.back)
    void onBack() {
        closeInputMethod();
        finish();
    }

    @OnClick(R.id.bar_right)
    void onModify() {
        // Editing is delegated to FillDetailActivity with the current vehicle, and this screen
        // finishes so it is not left on the back stack with stale data.
        FillDetailActivity.start(VehicleProfile.this, mVehicle);
        finish();
    }

    @OnClick(R.id.layout_purchase_date)
    void onClickBuyDate() {
        closeInputMethod();
        // The picker opens on mBuyDate when a purchase date was parsed or picked, otherwise on
        // today.
        Calendar calendar = Calendar.getInstance();
        if (mBuyDate != null) {
            calendar.setTime(mBuyDate);
        }
        // The dialog is built only once; later clicks reshow it at the date it last held instead
        // of seeding it again from mBuyDate.
        if (mBuyDatePickerDialog == null) {
            mBuyDatePickerDialog = new DatePickerDialog(this, mBuyDateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            mBuyDatePickerDialog.setCancelable(true);
            mBuyDatePickerDialog.setCanceledOnTouchOutside(true);
        }
        mBuyDatePickerDialog.show();
    }

    @OnClick(R.id.layout_model)
    void onVehicleModel() {
        if (!mEditable) return;

        Intent  intent = new Intent(this, VehicleBrands.class);
        startActivityForResult(intent, REQUEST_VEHICLE_MODEL);
    }

    @OnClick(R.id.layout_plate)
    void onPlate() {
        if (!mEditable) return;

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.select_province)
                .customView(R.layout.province, false)
                .positiveText(R.string.cancel)
                .show();
        // Grid entries come from the vehicle_province string array; picking one sets only the
        // province prefix, and the plate text is left as it is.
        final String[] provinces = getResources().getStringArray(R.array.vehicle_province);
        GridView gridView = (GridView) dialog.getCustomView().findViewById(R.id.grid_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, provinces);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mProvince.setText(provinces[position]);
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.bind_device)
    void bindDevice() {
        // Nothing can be bound or unbound until the vehicle has loaded in onCreate.
        if (mVehicle == null) {
            return;
        }

        final Device device = mVehicle.getDevice();
        if (device == null) {
            // While editable, binding first asks to save; these dialogs put confirm on the
            // negative button, so onNegative is the confirm action and leads to FillDetailActivity
            // through onModify.
            if (mEditable) {
                new MaterialDialog.Builder(this)
                        .title("保存车辆信息")
                        .content("是否要保存车辆信息？")
                        .negativeText(R.string.confirm)
                        .positiveText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                onModify();
                            }
                        })
                        .show();
                return;
            }

            // The generated dispatcher checks the camera permission and calls showCamera once it
            // is granted, or shows the rationale or denial paths.
            VehicleProfilePermissionsDispatcher.showCameraWithPermissionCheck(VehicleProfile.this);
        }
        else {
            // A bound device without an SN gives nothing to send to unbind, so the click is
            // ignored.
            if (TextUtils.isEmpty(device.getSn())) {
                return;
            }

            new MaterialDialog.Builder(this)
                    .title(R.string.unbind_device)
                    .content(R.string.unbind_tip)
                    .negativeText(R.string.confirm)
                    .positiveText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The SN is captured from the device at click time, so the unbind
                            // request targets that device even if mVehicle changes before the user
                            // confirms.
                            unbindDevice(device.getSn());
                        }
                    })
                    .show();
        }
    }

    @OnClick(R.id.input_code)
    void inputCode() {
        // Same save prompt as the bind flow; code entry is only offered once the profile is not
        // being edited.
        if (mEditable) {
            new MaterialDialog.Builder(this)
                    .title("保存车辆信息")
                    .content("是否要保存车辆信息？")
                    .negativeText(R.string.confirm)
                    .positiveText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            onModify();
                        }
                    })
                    .show();
            return;
        }
        Intent intent = new Intent(VehicleProfile.this, InputCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_profile);
        ButterKnife.bind(this);

        // The three fields that hold plate, VIN and registration codes get the all-caps display
        // transformation.
        mPlate.setTransformationMethod(new AllCapTransformationMethod());
        mVin.setTransformationMethod(new AllCapTransformationMethod());
        mRegNum.setTransformationMethod(new AllCapTransformationMethod());
        mProvince.requestFocus();

        mAction.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.my_vehicle);

        // The screen starts read-only; setEditable also disables the fields and labels the bar
        // action as edit.
        mEditable = false;
        setEditable(mEditable);

        closeInputMethod();

        // Either extra may be absent: a missing "vehicle" gives null, which the filter below
        // drops, and "vid" is used for both the cache lookup and the server request.
        Vehicle vehicle = (Vehicle)getIntent().getSerializableExtra("vehicle");
        String vehicleID = getIntent().getStringExtra("vid");

        // Take the first available vehicle: intent extra, local cache, then server
        subscription().add(Observable.concat(
                Observable.just(vehicle),
                Observable.just(UserData.getInstance().getVehicleById(vehicleID)),
                IchebaoServer.getInstance().getService().getVehicle(vehicleID)
                        .compose(new IchebaoTransformer<IchebaoHttpResult<Void>>())
                        .map(new Func1<IchebaoHttpResult<Void>, Vehicle>() {
                                @Override
                                public Vehicle call(IchebaoHttpResult<Void> result) {
                                    // A null reply maps to null, which the filter drops.
                                    if (result != null) {
                                        return result.userVehicle;
                                    }
                                    return null;
                                }
                        })
        )
                .filter(new Func1<Vehicle, Boolean>() {
                    @Override
                    public Boolean call(Vehicle vehicle) {
                        return (vehicle != null);
                    }
                })
                .first()
                .flatMap(new Func1<Vehicle, Observable<Vehicle>>() {
                    @Override
                    public Observable<Vehicle> call(final Vehicle vehicle) {
                    // When the vehicle has no insurance, or its order id is empty, the order is
                    // fetched by the kyx vehicle id and stored on the same vehicle object,
                    // possibly as null; otherwise the vehicle passes on unchanged.
                    if (vehicle.insurance == null || TextUtils.isEmpty(vehicle.insurance.insuranceOrderId)) {
                            return IchebaoServer.getInstance().getService().getInsuranceByVehicleId(vehicle.getKyxVehicleId())
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<IchebaoHttpResult<Void>, Vehicle>() {
                                    @Override
                                    public Vehicle call(IchebaoHttpResult<Void> result) {
                                        vehicle.insurance = result.insuranceOrder;
                                        return vehicle;
                                    }
                                });
                    }

                    return Observable.just(vehicle);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // mVehicle is assigned before setVehicle because setVehicleModel and
                        // setDevice write to it and setDevice returns early when it is null.
                        mVehicle = vehicle;
                        setVehicle(mVehicle);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are reported to Bugly as caught exceptions before the toast, so
                        // they are logged without crashing the screen.
                        CrashReport.postCatchedException(throwable);
                        ToastUtil.getInstance().showShortToast("获取车辆失败");
                    }
                }));
    }

    /**
     * Renders a resolved vehicle and then starts two background refreshes; mVehicle must already
     * be this vehicle.
     */
    private void setVehicle(Vehicle vehicle) {
        fillVehicle(vehicle);
        // false keeps the first render from writing back to the cache; getVehicle later calls
        // setDevice with true using the server copy.
        setDevice(vehicle.getDevice(), false);
        setInsurance(vehicle.insurance);

        mVehicleModel = vehicle.getVehicleModel();
        if (mVehicleModel == null) {
            // The model is fetched only when the vehicle carries none; getModelInfo fills the
            // brand views and mVehicleModel when it answers.
            getModelInfo(vehicle.getModel_id());
        }

        // The server is asked again even when the vehicle just came from the server in onCreate,
        // so cache and device state are refreshed from it.
        getVehicle(vehicle.getVehicleId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_VEHICLE_MODEL) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // A cancelled pick has already returned above, so data is read only for RESULT_OK; a
            // missing extra leaves mVehicleModel null.
            mVehicleModel = (VehicleModel)data.getSerializableExtra("vehicle_model");
            if (mVehicleModel != null) {
                setVehicleModel(mVehicleModel);
            }
        }
        else if (requestCode == REQUEST_QR_CODE) {
            if (RESULT_OK != resultCode) {
                return;
            }
            // Scanned code: first line, then the rest after the line break
            final String result = data.getStringExtra("result");
            // For "A\r\nB" the "\n" is at index 2, so the code splits there: iccid is "A\r"
            // trimmed to "A" and sn is "B"; the "\r\n" search only runs when "\n" is missing or at
            // index 0.
            int pos = result.indexOf("\n");
            if(pos <= 0){
                pos = result.indexOf("\r\n");
            }

            // A result with no line break gives pos -1 and no bind request is sent; sn is not
            // trimmed, so trailing characters after the break reach the server as they are.
            if (pos > 0) {
                final String iccid = result.substring(0, pos).trim();
                final String sn = result.substring(pos + 1);

                bindDevice(mVehicle.getKyxVehicleId(), iccid, sn);
            }
        }

    }

    @Override
    public void onBackPressed() {
        closeInputMethod();
        super.onBackPressed();
    }

    private void setVehicleModel(VehicleModel vehicleModel) {
        if (null == vehicleModel) {
            return;
        }

        // With an empty image URL the logo is left as it was instead of being cleared.
        if (!TextUtils.isEmpty(vehicleModel.getBrand_img())) {
            Picasso.with(this).load(vehicleModel.getBrand_img()).into(mLogo);
        }

        String name = vehicleModel.getBrandModel();
        mBrand.setText(name == null ? "" : name);
        name = vehicleModel.getSale_name();
        mModel.setText(name == null ? "" : name);


        // Writes to mVehicle, so it must only run after the vehicle is set; the model name joins
        // the brand name and sale name with no separator.
        mVehicle.setVehicleModel(vehicleModel);
        mVehicle.setModelName(vehicleModel.getBrand_name() + vehicleModel.getSale_name());
    }

    private void fillVehicle(Vehicle vehicle) {
        if (vehicle == null) {
            return;
        }

        // Vehicle model views are filled first so a vehicle carrying its own model shows brand and
        // model before any fetch.
        setVehicleModel(vehicle.getVehicleModel());
        if (vehicle.getTotal_dist_sum() != null) {
            // Both mileage figures are shown divided by 1000; the second prefers qood mileage,
            // then custom distance, and shows "0" when neither is set.
            mMileage.setText(String.valueOf(vehicle.getTotal_dist_sum() / 1000));
        }
        else {
            mMileage.setText("0");
        }
        if (vehicle.getQood_mileage() != null) {
            mQoodMileage.setText(String.valueOf(vehicle.getQood_mileage() / 1000));
        }
        else if (vehicle.getCustom_dist_sum() != null) {
            mQoodMileage.setText(String.valueOf(vehicle.getCustom_dist_sum() / 1000));
        }
        else {
            mQoodMileage.setText("0");
        }

        String fuelType = vehicle.getFuelType();
        if (!TextUtils.isEmpty(fuelType)) {
            mOilType.setText(fuelType);
        }

        String plate = vehicle.getPlateNum();
        // For a plate that VehicleUtils accepts, the first character goes to the province view and
        // the rest to the plate field; otherwise the province defaults to "粤" and the plate field
        // is not changed.
        if (VehicleUtils.isCarLicense(plate)) {
            mPlate.setText(plate.substring(1));
            mProvince.setText(plate.substring(0, 1));
        }
        else {
            mProvince.setText("粤");
        }

        // The text is the mileage plus the unit resource, then " / " and the period: 6, 12 and 24
        // months get the words half-year, one year and two years, 9 gives "9月", and 0 or less adds
        // no period.
        if (vehicle.getMaintain_mile() != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(vehicle.getMaintain_mile()).append(getString(R.string.mileage_unit));
            if (vehicle.getMaintain_month() != null) {
                int month = vehicle.getMaintain_month();
                if (month > 0) {
                    sb.append(" / ");
                    if (month == 6) {
                        sb.append("半年");
                    }
                    else if (month == 12) {
                        sb.append("一年");
                    }
                    else if (month == 24) {
                        sb.append("两年");
                    }
                    else {
                        sb.append(month).append("月");
                    }
                }
            }
            mMaintain.setText(sb.toString());
        }

        mEngineNo.setText(vehicle.getEngine_num() != null ? vehicle.getEngine_num() : "");

        // The entered VIN wins over the detected one; with neither, the field is cleared.
        if (!TextUtils.isEmpty(vehicle.getVin())) {
            mVin.setText(vehicle.getVin());
        }
        else if(!TextUtils.isEmpty(vehicle.getVin_detected())) {
            mVin.setText(vehicle.getVin_detected());
        }
        else {
            mVin.setText("");
        }

        mRegNum.setText(vehicle.getReg_num() != null ? vehicle.getReg_num() : "");

        String purchaseDate = vehicle.getPurchase_date();
        if (!TextUtils.isEmpty(purchaseDate)) {
            // Parsing and formatting with the same pattern normalises the text, so a stored date
            // with one-digit month or day is shown zero-padded; a parse failure clears the text
            // but leaves mBuyDate as it was.
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            try {
                // The parsed date also becomes the picker's starting date in onClickBuyDate.
                mBuyDate = df.parse(purchaseDate);
                mPurchaseDate.setText(df.format(mBuyDate));
            } catch (ParseException e) {
                mPurchaseDate.setText("");
            }
        }
        else {
            mPurchaseDate.setText("");
        }

    }

    /**
     * Renders the device state and stores it on mVehicle; with updateLocal it also writes mVehicle
     * to the UserData cache.
     */
    private void setDevice(Device device, boolean updateLocal) {
        if (mVehicle == null) {
            return;
        }
        mVehicle.setDevice(device);

        // With no device both the bind button and code entry are hidden, so this state gives no
        // way to start a bind.
        if (device == null) {
            mLayoutDevice.setVisibility(View.GONE);
            mBindButton.setText(R.string.bind_device);
            mInputCode.setVisibility(View.GONE);
            mBindButton.setVisibility(View.GONE);
        }
        else {
            mLayoutDevice.setVisibility(View.VISIBLE);
            // The SN is shown uppercased; a null SN shows as empty.
            mDeviceSN.setText(device.getSn() != null ? device.getSn().toUpperCase() : "");
            mBindButton.setText(R.string.unbind_device);
            mBindButton.setVisibility(View.VISIBLE);
            mInputCode.setVisibility(View.GONE);
        }

        if (updateLocal) {
            // Removing a device also drops the insurance order, in the view and on the cached
            // vehicle.
            if (device == null) {
                mInsuranceOrder.setText("");
                mVehicle.insurance = null;
            }
            UserData.getInstance().updateLocalVehicle(mVehicle);
        }
    }

    private void setInsurance(CwsInsurance insurance) {
        // With no order id the previous order text is kept, not cleared.
        if (insurance == null || insurance.insuranceOrderId == null) {
            return;
        }

        mInsuranceOrder.setText(insurance.insuranceOrderId);
    }

    /**
     * Stores the flag and sets field enablement and the bar action label (save or edit) to match.
     */
    private void setEditable(boolean editable) {
        mEditable = editable;
        mMileage.setEnabled(editable);
        mPlate.setEnabled(editable);
        mEngineNo.setEnabled(editable);
        mVin.setEnabled(editable);
        mRegNum.setEnabled(editable);
        mDeviceSN.setEnabled(editable);
        mInsuranceOrder.setEnabled(editable);
        mPurchaseLayout.setClickable(editable);

        mAction.setText(editable ? R.string.save : R.string.edit);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using each field's window token, so it closes whichever of these
        // fields opened it.
        imm.hideSoftInputFromWindow(mMileage.getWindowToken(), 0);	
        imm.hideSoftInputFromWindow(mPlate.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEngineNo.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mVin.getWindowToken(), 0);
    }

    /**
     * Checks the form, sends it to the server, and on success caches the returned vehicle and
     * broadcasts an update event.
     */
    private void updateVehicle(String vehicleId) {
        closeInputMethod();

        String plateNum = "";
        // An empty plate field skips the check and sends an empty plate; otherwise province plus
        // plate must pass VehicleUtils.isCarLicense.
        if (!TextUtils.isEmpty(mPlate.getText().toString())) {
            plateNum = mProvince.getText().toString() + mPlate.getText().toString();
            if (!VehicleUtils.isCarLicense(plateNum)) {
                showTip(R.string.e_plate_num);
                return;
            }
        }

        if (mVehicleModel == null) {
            showTip(R.string.check_vehicle_model);
            return;
        }

        String vin = mVin.getText().toString().toUpperCase();
        // VIN may be empty, otherwise it must be exactly 17 characters after uppercasing.
        if (!TextUtils.isEmpty(vin) && vin.length() != 17) {
            showTip(R.string.check_vin_code);
            return;
        }

        // The model is kept in a final local so the reply handler uses the model that was
        // submitted, even if mVehicleModel changes first.
        final VehicleModel model = mVehicleModel;
        String engineNum = mEngineNo.getText().toString().toUpperCase();
        String regNum = mRegNum.getText().toString().toUpperCase();
        String purchaseDate = mPurchaseDate.getText().toString();

        Subscriber subscriber = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(IchebaoHttpResult<Void> result) {
                showLoading(false);
                if (result == null || !result.isSuccess()) {
                    showTip(result.errMsg != null ? result.errMsg : mUnknownError);
                }
                else {
                    if (result != null && result.userVehicle != null) {
                        // The submitted model is set on the returned vehicle before caching so it
                        // is kept locally.
                        result.userVehicle.setVehicleModel(model);
                        UserData.getInstance().updateLocalVehicle(result.userVehicle);
                        mVehicle = result.userVehicle;

                        // Other screens listening on RxBus learn of the change through
                        // EVENT_UPDATE_VEHICLE; it carries no payload.
                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE, null));
                    }
                }
            }
        };

        // The subscriber joins the activity's subscriptions before the loading indicator shows;
        // both the error and reply paths hide it again.
        subscription().add(subscriber);
        showLoading(true);

        IchebaoServer.getInstance().updateVehicle(subscriber, vehicleId, plateNum,
                model.getModel_id(), vin, engineNum, regNum, purchaseDate);
    }

    final String DATE_FORMAT = "yyyy-MM-dd";
    DatePickerDialog mBuyDatePickerDialog;
    /**
     * Shared between fillVehicle, the date listener and onClickBuyDate; null until a date is
     * parsed or picked.
     */
    Date mBuyDate;
    DatePickerDialog.OnDateSetListener mBuyDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePickerDialog reports a zero-based month, which is passed on unchanged to
            // Toolkit.getDate; a null result leaves the shown date unchanged.
            mBuyDate = Toolkit.getDate(year, month, dayOfMonth);
            if (mBuyDate != null) {
                SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
                mPurchaseDate.setText(df.format(mBuyDate));
            }
        }
    };

    /**
     * Loads model details for a model id; only the first element of the reply is used, and an
     * empty list leaves the model unset.
     */
    private void getModelInfo(String modelId) {
        Subscriber subscriber = new Subscriber<List<VehicleModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The error is shown as its raw toString, not through ErrorUtil like the bind
                // paths.
                showTip(e.toString());
            }

            @Override
            public void onNext(List<VehicleModel> list) {
                if (list != null && list.size() > 0) {
                    mVehicleModel = list.get(0);
                    setVehicleModel(mVehicleModel);
                }
            }
        };

        subscription().add(subscriber);

        IchebaoServer.getInstance().getModelInfo(subscriber, modelId);
    }

    /**
     * Refreshes the vehicle from the server after setVehicle; errors only show a tip, and the
     * screen keeps what it already shows.
     */
    private void getVehicle(String vehicleId) {
        Subscriber subscriber =new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showTip(e.toString());
            }

            // The known model is copied onto the fetched vehicle before caching, so the cache
            // keeps it. The fetched vehicle becomes mVehicle, so setDevice(..., true) then
            // re-renders the device and writes the fresh vehicle to the cache.
            @Override
            public void onNext(IchebaoHttpResult<Void> data) {
                if (data != null && data.userVehicle != null) {
                    if (mVehicleModel != null) {
                        data.userVehicle.setVehicleModel(mVehicleModel);
                    }
                    UserData.getInstance().updateLocalVehicle(data.userVehicle);
                    mVehicle = data.userVehicle;
                    setDevice(data.userVehicle.getDevice(), true);
                }
            }
        };

        subscription().add(subscriber);

        IchebaoServer.getInstance().getVehicle(subscriber, vehicleId);
    }

    /**
     * Binds the scanned iccid and SN to the vehicle identified by its kyx id; success requires a
     * non-null data field in the reply.
     */
    private void bindDevice(String vehicleId, String iccId, String sn) {
        Subscriber subscriber = new Subscriber<IchebaoHttpResult<Device>>() {
            @Override
            public void onError(Throwable e) {
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(IchebaoHttpResult<Device> result) {
                if (result == null || result.data == null) {
                    if (result != null) {
                        // The server's message is shown when present, otherwise the unknown-error
                        // string.
                        showTip(TextUtils.isEmpty(result.getErrMsg()) ? mUnknownError : result.getErrMsg());
                    }
                    else {
                        showTip(mUnknownError);
                    }
                } else {
                    // The returned device is rendered and cached, then EVENT_DEVICE_ACTIVE is
                    // broadcast and the Healthlink user check follows.
                    setDevice(result.data, true);

                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE, null));

                    getHealthlinkUser();
                }
            }
        };

        subscription().add(subscriber);
        IchebaoServer.getInstance().bindDevice(subscriber, vehicleId, iccId, sn, "");
    }

    /**
     * Unbinds by SN; success needs non-null data and then clears the device and insurance locally
     * before broadcasting EVENT_DEVICE_DEACTIVE.
     */
    private void unbindDevice(String sn) {
        Subscriber subscriber =new Subscriber<IchebaoHttpResult<Device>>() {
            @Override
            public void onError(Throwable e) {
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(IchebaoHttpResult<Device> result) {
                if (result == null || result.data == null) {
                    if (result != null) {
                        showTip(TextUtils.isEmpty(result.getErrMsg()) ? mUnknownError : result.getErrMsg());
                    }
                    else {
                        showTip(mUnknownError);
                    }
                } else {
                    setDevice(null, true);
                    showTip(R.string.delete_device_success);

                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE, null));
                }
            }
        };

        subscription().add(subscriber);

        IchebaoServer.getInstance().unbindDevice(subscriber, sn);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera() {
        // Even with the permission granted, PermissionUtil.isCameraCanUse decides; when it reports
        // false the settings dialog is shown instead of the scanner.
        if (PermissionUtil.isCameraCanUse()) {
            Intent intent = new Intent(VehicleProfile.this, ActivateDeviceActivity.class);
            startActivityForResult(intent, REQUEST_QR_CODE);
        } else {
            showNeverAskForCamera();
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        // Reject cancels the request, which PermissionsDispatcher reports to showDeniedForCamera;
        // permit lets the system prompt appear.
        new MaterialDialog.Builder(this)
                .title(R.string.permission_title)
                .content(R.string.permission_content)
                .negativeText(R.string.reject)
                .positiveText(R.string.permit)

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        request.cancel();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        request.proceed();
                    }
                })
                .build()
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {
        Toast.makeText(this, R.string.permission_denied_tip, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        // Offers a way into the app's system settings page so the user can grant the camera
        // permission by hand.
        new MaterialDialog.Builder(this)
                .title(R.string.permission_title)
                .content(R.string.permission_content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.setting)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        PermissionUtil.openAppDetail(getApplicationContext());
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the system result to the generated dispatcher, which then runs showCamera or the
        // denied or never-ask callback; without it a grant would not continue the flow.
        VehicleProfilePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void getHealthlinkUser() {
        // The default vehicle in UserData is checked, not mVehicle; with no kyx id or no device
        // nothing is requested and no dialog is shown.
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle == null || vehicle.getKyxVehicleId() == null || vehicle.getDevice() == null) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getString(R.string.please_wait));

        Subscriber<KyxHttpResult<UserFormBean>> subscriber = new Subscriber<KyxHttpResult<UserFormBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only a 404 sends the user to HealthlinkUserInfoActivity and closes this screen;
                // other errors are ignored.
                if (e instanceof HttpException && ((HttpException)e).code() == 404) {
                    Intent intent = new Intent(VehicleProfile.this, HealthlinkUserInfoActivity.class);
                    startActivity(intent);
                    VehicleProfile.this.finish();
                }

            }

            @Override
            public void onNext(KyxHttpResult<UserFormBean> data) {
                // A reply with user data confirms activation; an empty reply is handled like the
                // 404 case.
                if (data != null && data.data != null) {
                    showTip(R.string.activate_device_success);
                }
                else {
                    Intent intent = new Intent(VehicleProfile.this, HealthlinkUserInfoActivity.class);
                    startActivity(intent);
                    VehicleProfile.this.finish();
                }
            }
        };

        subscription().add(subscriber);

        EcallServer.getApiStore().getHealthlinkUser(vehicle.getKyxVehicleId())
                .compose(new CommonTransformer<KyxHttpResult<UserFormBean>>())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        loadingDialog.dismiss();
                    }
                })
                .subscribe(subscriber);
    }
}
