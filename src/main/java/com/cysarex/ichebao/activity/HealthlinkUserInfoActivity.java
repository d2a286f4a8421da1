/*
 * Edits a per-vehicle form of personal and emergency-contact details stored on a server. onCreate
 * needs the default vehicle's id. load then fetches the stored form, fills the fields and records
 * in mExists whether a form was found. save reads every field into a map and sends it as an update
 * when mExists is true, or as a create otherwise, and closes the screen on success. Both requests
 * run under the blocking loading dialog and the screen's composite subscription.
 */
package com.cysarex.ichebao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.view.ecall.UserFormBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;

/**
 * Rescue (Healthlink) user info of the default vehicle. The stored form is loaded first; saving
 * creates it when there was none (404 or no data) and updates it otherwise, then closes with
 * RESULT_OK.
 */
public class HealthlinkUserInfoActivity extends BaseActivity {
    /**
     * Set in onCreate before any request is made; every load and save is keyed by it.
     */
    private String mVehicleId;
    /**
     * Whether the server already holds a form for the vehicle, which makes saving an update.
     */
    private boolean mExists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthlink_user_info);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.healthlink_title);
        findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // With no vehicle or no id there is nothing to load or save, so the screen closes at once.
        if (vehicle == null || vehicle.getKyxVehicleId() == null) {
            ToastUtil.getInstance().showShortToast("车辆为空");
            finish();
            // Returning here keeps load from running after finish.
            return;
        }
        mVehicleId = vehicle.getKyxVehicleId();
        load();
    }

    private void load() {
        // Both outcomes hide the loading dialog first.
        Subscriber<KyxHttpResult<UserFormBean>> subscriber = new Subscriber<KyxHttpResult<UserFormBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                // 404: no form yet, so the empty one is filled in and created on save.
                if (!(e instanceof HttpException && ((HttpException) e).code() == 404)) {
                    showTip(ErrorUtil.getErrorMsg(e));
                }
            }

            @Override
            public void onNext(KyxHttpResult<UserFormBean> result) {
                showLoading(false);
                // A reply without data leaves mExists false, so the next save creates the form.
                if (result != null && result.data != null) {
                    mExists = true;
                    fill(result.data);
                }
            }
        };
        // Added to the composite, so an answer that arrives after the screen has closed is
        // dropped.
        subscription().add(subscriber);
        // The dialog cannot be cancelled, so Save cannot be pressed before mExists is known.
        showLoading(true);
        EcallServer.getApiStore().getHealthlinkUser(mVehicleId)
                .compose(new CommonTransformer<KyxHttpResult<UserFormBean>>())
                .subscribe(subscriber);
    }

    private void fill(UserFormBean user) {
        setText(R.id.et_name, user.name);
        setText(R.id.et_gender, user.gender);
        // An age of 0 shows as an empty field rather than "0"; an age of 35 shows as "35".
        setText(R.id.et_age, user.age == 0 ? null : String.valueOf(user.age));
        setText(R.id.et_mobile, user.mobile);
        setText(R.id.et_nationality, user.nationality);
        setText(R.id.et_province, user.province);
        setText(R.id.et_city, user.city);
        setText(R.id.et_certificate_type, user.certificateType);
        setText(R.id.et_certificate_number, user.certificateNumber);
        setText(R.id.et_emergency_contact_person, user.emergencyContactPerson);
        setText(R.id.et_emergency_contact, user.emergencyContact);
        setText(R.id.et_remark, user.remark);
    }

    private void save() {
        // The map's keys are snake_case, unlike the bean's fields; for example certificate_type
        // stands for certificateType.
        Map<String, Object> form = new HashMap<>();
        put(form, "name", R.id.et_name);
        put(form, "gender", R.id.et_gender);
        // Age is sent as the trimmed text, a String such as "35", not as a number.
        put(form, "age", R.id.et_age);
        put(form, "mobile", R.id.et_mobile);
        put(form, "nationality", R.id.et_nationality);
        put(form, "province", R.id.et_province);
        put(form, "city", R.id.et_city);
        put(form, "certificate_type", R.id.et_certificate_type);
        put(form, "certificate_number", R.id.et_certificate_number);
        put(form, "emergency_contact_person", R.id.et_emergency_contact_person);
        put(form, "emergency_contact", R.id.et_emergency_contact);
        put(form, "remark", R.id.et_remark);

        // Unlike in load, every error here is shown, a 404 included.
        Subscriber<KyxHttpResult<UserFormBean>> subscriber = new Subscriber<KyxHttpResult<UserFormBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(KyxHttpResult<UserFormBean> result) {
                showLoading(false);
                // Only a successful result closes the screen, and RESULT_OK tells the caller that
                // the form was saved.
                if (result != null && result.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A failure keeps the screen and the typed values, and shows the server's
                    // message or a generic error.
                    showTip(result != null && !TextUtils.isEmpty(result.msg) ? result.msg : getString(R.string.unknown_error));
                }
            }
        };
        subscription().add(subscriber);
        showLoading(true);
        // For example, a 404 or an empty load left mExists false, so this creates the form, while
        // a load that returned data makes this an update.
        Observable<KyxHttpResult<UserFormBean>> request = mExists
                ? EcallServer.getApiStore().updateHealthlinkUser(mVehicleId, form)
                : EcallServer.getApiStore().createHealthlinkUser(mVehicleId, form);
        request.compose(new CommonTransformer<KyxHttpResult<UserFormBean>>())
                .subscribe(subscriber);
    }

    /**
     * Null becomes an empty string, so a missing value clears the field.
     */
    private void setText(int id, String text) {
        ((EditText) findViewById(id)).setText(text == null ? "" : text);
    }

    /**
     * Empty fields are sent too, so that a field emptied on update is cleared on the server.
     */
    private void put(Map<String, Object> form, String key, int id) {
        // trim turns a field that holds only spaces into an empty value.
        form.put(key, ((EditText) findViewById(id)).getText().toString().trim());
    }
}
