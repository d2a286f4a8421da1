/*
 * Collects the first insurance step: the city to insure in, the owner's name, and either a plate
 * (province prefix plus the rest) or a new-car flag meaning there is no plate yet. onCreateView
 * binds the views and calls autoFill to restore them from the InsuranceForm shared through the
 * base fragment, and saveForm copies the views back into that form. onNextPageClicked saves,
 * validates with checkForm, then either advances at once for a new car or first looks up the
 * vehicle registration by plate and owner, which prefills the next step. The city comes back from
 * a selector activity and can also preset the plate province.
 */
package com.cysarex.ichebao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.idcard.IdcardInfoExtractor;
import com.dt.pandora.view.AllCapTransformationMethod;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.ProvinceSelectorActivity;
import com.cysarex.ichebao.model.GBCity;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.InsuranceVehicleRegistration;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.VehicleUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class InsuranceStep1Fragment extends BaseInsuranceFragment {

    /**
     * Request code that tells onActivityResult the result belongs to the city selector.
     */
    private static final int C_CITY_REQUEST = 100;
    @BindView(R.id.tv_city)TextView cityTv;
    @BindView(R.id.et_plate)EditText plateEt;
    @BindView(R.id.et_owner)EditText ownerEt;
    @BindView(R.id.cb_newbie)CheckBox newbieCb;
    @BindView(R.id.tv_province)TextView provinceTv;
    @BindView(R.id.layout_plate)View plateLayout;

    /**
     * City picked in this session, null until the selector returns OK. saveForm only overwrites
     * the form's city when this is set, so a city restored by autoFill is kept.
     */
    private GBCity city;

    @OnClick(R.id.line_city)
    void onCityClicked(){
        Intent intent = new Intent(getActivity(), ProvinceSelectorActivity.class);
        startActivityForResult(intent, C_CITY_REQUEST);
    }

    @OnClick(R.id.tv_province)
    void onPlateProvinceClicked(){
        // The dialog's only button is labelled cancel and just closes it; picking a grid cell is
        // what sets the province.
        final MaterialDialog d = new MaterialDialog.Builder(getActivity())
                .title(R.string.select_province)
                .customView(R.layout.province, false)
                .positiveText(R.string.cancel)
                .show();
        // The grid shows this array and the tapped position indexes the same array, so both must
        // use this one instance.
        final String[] provinces = getResources().getStringArray(R.array.vehicle_province);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, provinces);
        GridView grid = (GridView)d.getCustomView().findViewById(R.id.grid_view);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String province = provinces[position];
                provinceTv.setText(province);
                d.dismiss();
            }
        });
    }

    @OnCheckedChanged(R.id.cb_newbie)
    void onNewBieChanged(boolean checked){
        // INVISIBLE rather than GONE keeps the plate row's space, so the views below do not jump
        // when the box is toggled.
        plateLayout.setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return "购买车险";
    }

    @Override
    public void onLastPageClicked() {
        getInsuranceActivity().toLastPage();
    }

    @Override
    public void onNextPageClicked() {
        // Saving comes first because checkForm validates the form's fields, not the views.
        saveForm();
        if (!checkForm()){
            return;
        }
        // A new car has no plate to look up, so the registration query is skipped.
        if (newbieCb.isChecked()){
            getInsuranceActivity().toNextPage();
        }else{
            queryVehicleRegistration();
        }
    }

    @Override
    public void saveForm() {
        // With no form nothing is saved, and checkForm then also returns false, so the page does
        // not advance.
        InsuranceForm form = getForm();
        if (form == null){
            return;
        }
        form.owner = ownerEt.getText().toString();
        form.isNewbie = newbieCb.isChecked();
        form.plateProvince = provinceTv.getText().toString();
        // The all-caps transformation only changes what is displayed, so the typed text is
        // upper-cased here before it is stored.
        form.plateElse = plateEt.getText().toString().toUpperCase();
        if (city != null){
            form.gbCity = city;
            // The numeric city code is stored as text; checkForm's city check tests this field.
            form.city = String.valueOf(city.code);
        }
        // For a new car the plate sent onward is empty, while plateProvince and plateElse still
        // keep the typed parts for autoFill.
        if (newbieCb.isChecked()){
            form.plate = "";
        }else{
            // Province text plus the upper-cased rest, e.g. a province prefix followed by "a12345"
            // gives the prefix followed by "A12345"; checkForm tests this combined value.
            form.plate = provinceTv.getText().toString() + plateEt.getText().toString().toUpperCase();
        }
    }

    @Override
    public void autoFill(){
        InsuranceForm form = getForm();
        if (form.gbCity != null){
            cityTv.setText(form.gbCity.name);
        }
        if (!TextUtils.isEmpty(form.owner)){
            ownerEt.setText(form.owner);
        }
        if (!TextUtils.isEmpty(form.plateProvince)){
            provinceTv.setText(form.plateProvince);
        }
        if (!TextUtils.isEmpty(form.plateElse)){
            plateEt.setText(form.plateElse);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_step_1, container, false);
        ButterKnife.bind(this, view);
        // Display-only upper-casing; saveForm upper-cases the stored value itself.
        plateEt.setTransformationMethod(new AllCapTransformationMethod());
        // Runs after binding because it writes into the bound views.
        autoFill();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves both the city and the province unchanged.
        if (requestCode == C_CITY_REQUEST && resultCode == Activity.RESULT_OK){
            // The chain drops a null intent, stores and shows the chosen city, and only while the
            // plate field is empty goes on to derive the plate province from the city's province
            // code.
            Observable.just(data)
                    .filter(new Func1<Intent, Boolean>() {
                        @Override
                        public Boolean call(Intent intent) {
                            return intent != null;
                        }
                    })
                    .map(new Func1<Intent, GBCity>() {
                        @Override
                        public GBCity call(Intent intent) {
                            return (GBCity) intent.getSerializableExtra("city");
                        }
                    })
                    .doOnNext(new Action1<GBCity>() {
                        @Override
                        public void call(GBCity city) {
                            InsuranceStep1Fragment.this.city = city;
                            cityTv.setText(city.name);
                        }
                    })
                    .filter(new Func1<GBCity, Boolean>() {
                        @Override
                        public Boolean call(GBCity gbCity) {
                            // The province is only preset while no plate has been typed; otherwise
                            // the rest of the chain is skipped.
                            return TextUtils.isEmpty(plateEt.getText().toString());
                        }
                    })
                    .map(new Func1<GBCity, String>() {
                        @Override
                        public String call(GBCity gbCity) {
                            // Reads the field set in the doOnNext above, which holds the same city
                            // as gbCity.
                            return String.valueOf(city.provinceCode);
                        }
                    })
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            // Codes shorter than two characters are dropped, since the next step
                            // takes the first two.
                            return s.length() > 1;
                        }
                    })
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // e.g. a province code of 440000 becomes "44", the prefix handed to
                            // the abbreviation lookup.
                            return s.substring(0, 2);
                        }
                    })
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            return IdcardInfoExtractor.getProvinceAbbreviation(s);
                        }
                    })
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            // An empty lookup result leaves the province view as it was.
                            return !TextUtils.isEmpty(s);
                        }
                    })
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            provinceTv.setText(s);
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only that one tip is shown.
     */
    private boolean checkForm(){
        InsuranceForm form = getForm();
        if (form == null){
            return false;
        }
        if (TextUtils.isEmpty(form.city)){
            showTip(R.string.check_city);
            return false;
        }
        if (TextUtils.isEmpty(form.owner)){
            showTip(R.string.check_owner_name);
            return false;
        }
        if (!VehicleUtils.checkOwner(form.owner)){
            showTip(R.string.check_owner_name_valid);
            return false;
        }
        // Plate rules apply only without the new-car flag, because saveForm empties the plate in
        // that case.
        if (!newbieCb.isChecked()){
            if (TextUtils.isEmpty(form.plate)){
                showTip(getString(R.string.check_plate));
                return false;
            }
            if (!VehicleUtils.isCarLicense(form.plate)){
                showTip(getString(R.string.check_plate_format));
                return false;
            }
        }

        return true;
    }

    /**
     * Whether the lookup succeeds or fails, the page always advances; only what is written into
     * the form differs.
     */
    private void queryVehicleRegistration(){
        final InsuranceForm form = getForm();
        Subscriber<InsuranceVehicleRegistration> subscriber = new Subscriber<InsuranceVehicleRegistration>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure isRegister is cleared so step two leaves engine and VIN editable, and
                // the user still moves on.
                showLoading(false);
                toastTip(ErrorUtil.getErrorMsg(e));
                form.isRegister = false;
                getInsuranceActivity().toNextPage();
            }

            @Override
            public void onNext(InsuranceVehicleRegistration registration) {
                // isRegister is true only when this lookup brought a VIN back, whatever an earlier
                // lookup gave. Step 2 uses it to lock the engine and VIN fields.
                form.isRegister = registration != null && !TextUtils.isEmpty(registration.vin);
                if (registration != null){
                    form.registerDate = registration.registrationDate;
                    form.modelKey = registration.modelKey;
                    form.engine = registration.engine;
                    // The plate returned by the lookup replaces the one typed on this page.
                    form.plate = registration.plate;
                    form.vin = registration.vin;
                }
                // A null registration also advances, with the rest of the form unchanged.
                getInsuranceActivity().toNextPage();
                showLoading(false);
            }
        };
        // Shown before the request; both the onError and onNext paths hide it again.
        showLoading(true);
        InsuranceServer.getInstance().queryVehicleRegistration(subscriber, form.plate, form.owner);
    }
}
