/*
 * Collects the second step's vehicle and owner details (engine number, VIN, registration and
 * optional transfer dates, vehicle model, mobile and owner ID) on the same shared InsuranceForm.
 * autoFill restores the views from the form, including what step one's registration lookup wrote,
 * and locks engine and VIN when isRegister is set; saveForm copies the views back. Dates are held
 * in two Calendar fields edited through date pickers, and the model comes from a selector
 * activity. onNextPageClicked saves, validates, then sends the whole form to createInsuranceFlow
 * and advances only when the server returns a choice list.
 */
package com.cysarex.ichebao.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dt.pandora.idcard.IdcardValidator;
import com.dt.pandora.toolkit.Toolkit;
import com.dt.pandora.view.AllCapTransformationMethod;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.InsuranceVehicleModelActivity;
import com.cysarex.ichebao.model.InsuranceChoiceList;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.InsuranceVehicleModel;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.DateTimeUtil;

import java.util.Calendar;

import rx.Subscriber;

public class InsuranceStep2Fragment extends BaseInsuranceFragment {

    /**
     * Backs the registration date; saveForm always stores its time, so without a pick it is the
     * date autoFill set (form value or today).
     */
    Calendar registerCalendar = Calendar.getInstance();
    /**
     * Only seeds the picker; saveForm reads the transfer date back from the text view.
     */
    Calendar transferCalendar = Calendar.getInstance();
    private static final int REQUEST_SELECT_VEHICLE = 200;

    /**
     * Model chosen in the selector or restored by autoFill; saveForm copies it into the form.
     */
    InsuranceVehicleModel vehicleModel;
    @BindView(R.id.et_engine)EditText engineEt;
    @BindView(R.id.et_vin)EditText vinEt;
    @BindView(R.id.et_owner_id)EditText ownerIdEt;
    @BindView(R.id.tv_vehicle)TextView vehicleTv;
    @BindView(R.id.tv_register_date)TextView registerDateTv;
    @BindView(R.id.et_mobile)EditText mobileEt;
    @BindView(R.id.switch_transfer)Switch transferSwitch;
    @BindView(R.id.line_transfer_date)View transferView;
    @BindView(R.id.tv_transfer_date)TextView transferDateTv;

    @OnCheckedChanged(R.id.switch_transfer)
    void onTransfer(boolean checked){
        // The transfer date row is hidden when off, and saveForm then stores a null transfer date.
        transferView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
    @OnClick(R.id.layout_transfer_date)
    void onTransferDate(){
        // The picker opens on the calendar's current date; months are zero-based in both the
        // picker and Calendar.MONTH, so they pass through unchanged.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                transferCalendar.set(Calendar.YEAR, year);
                transferCalendar.set(Calendar.MONTH, month);
                transferCalendar.set(Calendar.DATE, dayOfMonth);
                // This text is what saveForm parses back with the same yyyy-MM-dd pattern.
                transferDateTv.setText(DateTimeUtil.getDate(transferCalendar.getTime(), "yyyy-MM-dd"));
            }
        }, transferCalendar.get(Calendar.YEAR), transferCalendar.get(Calendar.MONTH), transferCalendar.get(Calendar.DATE));
        dialog.show();
    }

    @OnClick(R.id.layout_register_date)
    void onRegisterDate(){
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                registerCalendar.set(Calendar.YEAR, year);
                registerCalendar.set(Calendar.MONTH, month);
                registerCalendar.set(Calendar.DATE, dayOfMonth);
                registerDateTv.setText(DateTimeUtil.getDate(registerCalendar.getTime(), "yyyy-MM-dd"));
            }
        }, registerCalendar.get(Calendar.YEAR), registerCalendar.get(Calendar.MONTH), registerCalendar.get(Calendar.DATE));
        dialog.show();
    }

    @OnClick(R.id.layout_vehicle_model)
    void onVehicleModel(){
        Intent intent = new Intent(getActivity(), InsuranceVehicleModelActivity.class);
        InsuranceForm form = getForm();
        // A model key already on the form, such as one from the registration lookup, is handed to
        // the selector.
        if (form != null && !TextUtils.isEmpty(form.modelKey)) {
            intent.putExtra("key", form.modelKey);
        }
        startActivityForResult(intent, REQUEST_SELECT_VEHICLE);
    }

    @Override
    public String getTitle() {
        return "车辆信息";
    }

    @Override
    public void onLastPageClicked() {
        getInsuranceActivity().toLastPage();
    }

    @Override
    public void onNextPageClicked() {
        // Saving comes first because checkForm reads the form, not the views.
        saveForm();
        if (checkForm()){
            createInsuranceFlow();
        }
    }

    @Override
    public void saveForm() {
        // No null check here, so the form must already exist.
        InsuranceForm form = getForm();
        form.engine = engineEt.getText().toString().toUpperCase();
        form.vin = vinEt.getText().toString().toUpperCase();
        form.ownerId = ownerIdEt.getText().toString().toUpperCase();
        // Always stored, so the registration date defaults to today when none was set.
        form.registerDate = registerCalendar.getTime();
        form.mobile = mobileEt.getText().toString();
        form.isTransfer = transferSwitch.isChecked();
        form.vehicleModel = vehicleModel;
        if (form.isTransfer){
            // Parsing depends on the text having been written with the same yyyy-MM-dd pattern.
            form.transferDate = DateTimeUtil.getDate(transferDateTv.getText().toString(), "yyyy-MM-dd");
        }else{
            form.transferDate = null;
        }
        if (form.vehicleModel != null){
            // Without a chosen model, form.model keeps whatever it held before.
            form.model = vehicleModel.vehicleModelCode;
        }
    }

    @Override
    public void autoFill() {
        InsuranceForm form = getForm();
        // A new calendar each time, so today is the fallback when the form has no registration
        // date.
        registerCalendar = Calendar.getInstance();
        if (form.registerDate != null){
            registerCalendar.setTime(form.registerDate);
        }
        registerDateTv.setText(DateTimeUtil.getDate(registerCalendar.getTime(), "yyyy-MM-dd"));
        transferSwitch.setChecked(form.isTransfer);
        // The transfer date restarts at today unless the form holds one.
        transferCalendar = Calendar.getInstance();
        if (form.transferDate != null){
            transferCalendar.setTime(form.transferDate);
        }
        transferDateTv.setText(DateTimeUtil.getDate(transferCalendar.getTime(), "yyyy-MM-dd"));

        engineEt.setEnabled(!form.isRegister); // 1没有上牌就允许自己更改，2上过牌，免去修改的权限
        vinEt.setEnabled(!form.isRegister);
        if (!TextUtils.isEmpty(form.engine)){
            engineEt.setText(form.engine);
        }
        if (!TextUtils.isEmpty(form.vin)){
            vinEt.setText(form.vin);
            // With the VIN already known, focus moves on to the owner ID field.
            ownerIdEt.requestFocus();
        }

        if (form.vehicleModel != null){
            vehicleTv.setText(form.vehicleModel.getModel());
            // Restoring the field keeps saveForm from writing a null model back into the form.
            vehicleModel = form.vehicleModel;
        }

        if (!TextUtils.isEmpty(form.mobile)){
            mobileEt.setText(form.mobile);
        }

        if (!TextUtils.isEmpty(form.ownerId)){
            ownerIdEt.setText(form.ownerId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_step_2, container, false);
        ButterKnife.bind(this, view);
        vinEt.setTransformationMethod(new AllCapTransformationMethod());
        engineEt.setTransformationMethod(new AllCapTransformationMethod());
        ownerIdEt.setTransformationMethod(new AllCapTransformationMethod());
        autoFill();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_VEHICLE){
            if (resultCode == Activity.RESULT_OK){
                // Reads the intent only on RESULT_OK, so a cancelled selector keeps the previous
                // model.
                vehicleModel = (InsuranceVehicleModel) data.getSerializableExtra("model");
                vehicleTv.setText(vehicleModel.getModel());
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing only that tip.
     */
    private boolean checkForm(){
        InsuranceForm form = getForm();
        if (TextUtils.isEmpty(form.vin)){
            showTip(getString(R.string.check_vin_code_empty));
            return false;
        }
        // The VIN must be exactly 17 characters; e.g. one of 16 gets the format tip.
        if (form.vin.length() != 17){
            showTip(getString(R.string.check_vin_code));
            return false;
        }
        if (TextUtils.isEmpty(form.engine)){
            showTip(getString(R.string.check_engine_code_empty));
            return false;
        }
        if (!Toolkit.isEngine(form.engine)){
            showTip(getString(R.string.check_engine_code));
            return false;
        }
        if (form.vehicleModel == null){
            showTip(getString(R.string.check_vehicle_model));
            return false;
        }

        // There is no separate empty check for the mobile; isMobile alone decides.
        if (!Toolkit.isMobile(form.mobile)){
            showTip(getString(R.string.check_mobile));
            return false;
        }

        IdcardValidator idcardValidator = new IdcardValidator();
        if (TextUtils.isEmpty(form.ownerId)){
            showTip(getString(R.string.check_owner_id));
            return false;
        }

        // The owner ID must pass the validator's ID card check after the empty check above.
        if (!idcardValidator.isValidatedAllIdcard(form.ownerId)){
            showTip(getString(R.string.check_owner_id_invalid));
            return false;
        }

        return true;
    }

    /**
     * On error the tip is shown and the page stays; on success it advances only when the result
     * carries data, otherwise it stays with loading hidden.
     */
    private void createInsuranceFlow(){
        final InsuranceForm form = getForm();
        Subscriber<KyxHttpResult<InsuranceChoiceList>> subscriber = new Subscriber<KyxHttpResult<InsuranceChoiceList>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(KyxHttpResult<InsuranceChoiceList> insuranceChoiceListKyxHttpResult) {
                showLoading(false);
                if (insuranceChoiceListKyxHttpResult.data != null){
                    form.insuranceChoice = insuranceChoiceListKyxHttpResult.data;
                    // Defaults are filled in before advancing so the next page opens with choices
                    // already set.
                    form.insuranceChoice.fillWithDefaultChoices();
                    getInsuranceActivity().toNextPage();
                }
            }
        };
        showLoading(true);
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle != null){
            TextUtils.isEmpty(vehicle.getKyxVehicleId());
        }
        // The second argument is passed as null; both dates go as yyyy-MM-dd text, and the
        // transfer date is null unless the transfer switch was on.
        InsuranceServer.getInstance().createInsuranceFlow(subscriber, null, form.city, form.owner,
                form.mobile, form.ownerId, form.plate,
                form.engine, form.vin, DateTimeUtil.getDate(form.registerDate, "yyyy-MM-dd"), form.model,
                form.isTransfer, DateTimeUtil.getDate(form.transferDate, "yyyy-MM-dd"));
    }
}
