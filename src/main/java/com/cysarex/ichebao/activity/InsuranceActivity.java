/*
 * Runs a five-page insurance form wizard in one container, keeping one cached fragment per step
 * and showing only the current one. The InsuranceForm is shared with the pages through getForm().
 * Pages drive navigation by calling toNextPage() or toLastPage(). The form records the current
 * step so a rebuilt activity reopens on the same page. On start the form is prefilled from the
 * user's default vehicle, and if there is no vehicle the user must either go and create one or
 * leave.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.fragment.BaseInsuranceFragment;
import com.cysarex.ichebao.fragment.InsuranceStep1Fragment;
import com.cysarex.ichebao.fragment.InsuranceStep2Fragment;
import com.cysarex.ichebao.fragment.InsuranceStep3Fragment;
import com.cysarex.ichebao.fragment.InsuranceStep4Fragment;
import com.cysarex.ichebao.fragment.InsuranceStep5Fragment;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.utils.VehicleUtils;

public class InsuranceActivity extends BaseActivity {

    /**
     * Step shown right now, from 1 to 5. It is 0 until the first moveToPage, and
     * getInsuranceFragment(0) returns null, so nothing is hidden on that first move.
     */
    private int currentStep = 0;

    /**
     * Step number to page cache, created on first lookup so each step's fragment is built at most
     * once per activity instance.
     */
    private SparseArray<BaseInsuranceFragment> insuranceFragments;

    private InsuranceForm form;

    @BindView(R.id.tv_title) TextView titleTv;

    /**
     * The left bar button does not navigate by itself; the current page decides through
     * onLastPageClicked.
     */
    @OnClick(R.id.btn_cancel)
    void onLeftClicked() {
        getCurrentInsuranceFragment().onLastPageClicked();
    }

    @OnClick(R.id.btn_close)
    void onCloseClicked() {
        // The button roles are swapped: the negative button carries the confirm label and is the
        // one that quits, while the positive "cancel" button only closes the dialog.
        new MaterialDialog.Builder(this)
                .content(R.string.quit_insurance_tip)
                .negativeText(R.string.confirm)
                .positiveText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @OnClick(R.id.btn_confirm)
    void onRightClicked() {
        getCurrentInsuranceFragment().onNextPageClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drop saved fragments so the pages are rebuilt from the form
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance);
        ButterKnife.bind(this);

        // form is read here, so it must already have been assigned in initData. Step 0 means a
        // fresh form, so the first page opens; any other value reopens the saved step.
        if (form.currentStep == 0) {
            moveToPage(1);
        } else {
            moveToPage(form.currentStep);
        }
        // Without a default vehicle the dialog cannot be dismissed, and both buttons end this
        // activity, one after opening VehicleAddActivity.
        if (UserData.getInstance().getDefaultVehicle() == null) {
            new MaterialDialog.Builder(this)
                    .title("未创建车辆")
                    .content("您还没有车辆，是否创建？")
                    .negativeText("以后再说")
                    .positiveText("立刻创建")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(InsuranceActivity.this, VehicleAddActivity.class));
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page's own handler, like the left button, instead of finishing the
        // activity directly.
        onLeftClicked();
    }

    @Override
    protected void initData(Bundle bundle) {
        // A form saved under "form" is reused; otherwise an empty form starts at step 0.
        form = (InsuranceForm) bundle.getSerializable("form");
        if (form == null) {
            form = new InsuranceForm();
        }

        Vehicle defaultCar = UserData.getInstance().getDefaultVehicle();
        if (defaultCar != null) {
            String plateNum = defaultCar.getPlateNum();
            // The plate is split only when it passes isCarLicense: its first character goes to
            // plateProvince and the rest to plateElse, so "A12345" gives "A" and "12345". A
            // failing plate leaves those fields unchanged. The VIN, engine and mobile are
            // overwritten from the vehicle and user data every time, even on a restored form.
            if (VehicleUtils.isCarLicense(plateNum)) {
                form.plateProvince = plateNum.substring(0, 1);
                form.plateElse = plateNum.substring(1);
            }
            form.vin = defaultCar.getVin();
            form.engine = defaultCar.getEngine_num();
            form.mobile = UserData.getInstance().getMobile();
        }

        super.initData(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The form goes under the same "form" key that initData reads back.
        saveToBundle("form", form);
        super.onSaveInstanceState(outState);
    }

    public void toNextPage() {
        // Step 5 is the last page, so going forward from it closes the wizard.
        if (currentStep == 5) {
            finish();
        } else {
            moveToPage(currentStep + 1);
        }
    }

    public void toLastPage() {
        // Going back from the first page asks to quit through the same dialog as the close button.
        if (currentStep == 1) {
            onCloseClicked();
        } else {
            moveToPage(currentStep - 1);
        }
    }

    public InsuranceForm getForm() {
        return form;
    }

    private BaseInsuranceFragment getCurrentInsuranceFragment() {
        return getInsuranceFragment(currentStep);
    }

    private BaseInsuranceFragment getInsuranceFragment(int id) {
        if (insuranceFragments == null) {
            insuranceFragments = new SparseArray<>();
        }
        BaseInsuranceFragment fragment = insuranceFragments.get(id);
        if (fragment == null) {
            // Only ids 1 to 5 map to pages. Any other id, including 0, returns null without
            // caching anything.
            switch (id) {
                case 1:
                    fragment = new InsuranceStep1Fragment();
                    break;
                case 2:
                    fragment = new InsuranceStep2Fragment();
                    break;
                case 3:
                    fragment = new InsuranceStep3Fragment();
                    break;
                case 4:
                    fragment = new InsuranceStep4Fragment();
                    break;
                case 5:
                    fragment = new InsuranceStep5Fragment();
                    break;
                default:
                    return null;
            }
            insuranceFragments.put(id, fragment);

            return fragment;
        } else {
            return insuranceFragments.get(id);
        }
    }

    private void moveToPage(int step) {
        BaseInsuranceFragment fragment = getInsuranceFragment(step);
        // An unknown step is ignored and currentStep stays as it was.
        if (fragment == null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Hide the page that is currently shown
        BaseInsuranceFragment currentFragment = getCurrentInsuranceFragment();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // A cached page that is already attached is only shown and told through onMoveToSelf that
        // it is visible again. A new page is added instead and is not given that call.
        if (fragment.isAdded()) {
            ft.show(fragment).commit();
            fragment.onMoveToSelf();
        } else {
            ft.add(R.id.layout_container, fragment).commit();
        }

        titleTv.setText(fragment.getTitle());

        currentStep = step;
        // Mirroring the step into the form lets a saved and restored form reopen on this page.
        form.currentStep = this.currentStep;
    }

}
