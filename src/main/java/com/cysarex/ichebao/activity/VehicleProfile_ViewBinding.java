/*
 * Connects a VehicleProfile screen to its layout. The constructor finds each required view under a
 * root, stores it in the screen's fields, attaches debounced click listeners that call the
 * screen's handler methods, and reads one error string from resources. The seven view fields below
 * keep the views that got listeners so unbind can detach them later. unbind may run only once: it
 * clears the screen's view fields and listeners, and a second call throws IllegalStateException.
 */
package com.cysarex.ichebao.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class VehicleProfile_ViewBinding implements Unbinder {
    /**
     * The screen being bound. unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    private VehicleProfile target;

    /**
     * These seven fields each hold one clicked view, in binding order: purchase date row, bar
     * right, province, bind device, input code, bar left and model row. They exist only so unbind
     * can remove each listener.
     */
    private View view2131296544;
    private View view2131296316;
    private View view2131296658;
    private View view2131296322;
    private View view2131296517;
    private View view2131296315;
    private View view2131296540;

    /**
     * Uses the window's decor view as the search root, so every id below must already be in the
     * activity's content when this runs.
     */
    @UiThread
    public VehicleProfile_ViewBinding(VehicleProfile target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds against any root view. The required lookups throw IllegalStateException, naming the
     * field, when an id is absent or a typed view has the wrong class. A layout change that drops
     * one of these ids therefore fails here instead of later.
     */
    @UiThread
    public VehicleProfile_ViewBinding(final VehicleProfile target, View source) {
        this.target = target;

        View view;
        target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
        target.mBrand = Utils.findRequiredViewAsType(source, R.id.brand, "field 'mBrand'", TextView.class);
        target.mModel = Utils.findRequiredViewAsType(source, R.id.model, "field 'mModel'", TextView.class);
        target.mMileage = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mMileage'", EditText.class);
        target.mQoodMileage = Utils.findRequiredViewAsType(source, R.id.qood_mileage, "field 'mQoodMileage'", EditText.class);
        target.mOilType = Utils.findRequiredViewAsType(source, R.id.oil_type, "field 'mOilType'", TextView.class);
        target.mMaintain = Utils.findRequiredViewAsType(source, R.id.maintain, "field 'mMaintain'", TextView.class);
        target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", EditText.class);
        target.mEngineNo = Utils.findRequiredViewAsType(source, R.id.engine_no, "field 'mEngineNo'", EditText.class);
        target.mRegNum = Utils.findRequiredViewAsType(source, R.id.reg_num, "field 'mRegNum'", EditText.class);
        target.mVin = Utils.findRequiredViewAsType(source, R.id.vin, "field 'mVin'", EditText.class);
        target.mPurchaseDate = Utils.findRequiredViewAsType(source, R.id.purchase_date, "field 'mPurchaseDate'", TextView.class);
        // The purchase date row is kept as a plain View because the field only needs the
        // container, and the same reference receives the click listener.
        view = Utils.findRequiredView(source, R.id.layout_purchase_date, "field 'mPurchaseLayout' and method 'onClickBuyDate'");
        target.mPurchaseLayout = view;
        view2131296544 = view;
        // DebouncingOnClickListener ignores further clicks until its re-enable, posted to the main
        // thread, has run, so a fast double tap calls onClickBuyDate once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBuyDate();
            }
        });
        // The raw View from findRequiredView gets the listener, while castView checks it and
        // stores it as a TextView. The same pattern repeats for province, bind device and input
        // code.
        view = Utils.findRequiredView(source, R.id.bar_right, "field 'mAction' and method 'onModify'");
        target.mAction = Utils.castView(view, R.id.bar_right, "field 'mAction'", TextView.class);
        view2131296316 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onModify();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.province, "field 'mProvince' and method 'onPlate'");
        target.mProvince = Utils.castView(view, R.id.province, "field 'mProvince'", TextView.class);
        view2131296658 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlate();
            }
        });
        view = Utils.findRequiredView(source, R.id.bind_device, "field 'mBindButton' and method 'bindDevice'");
        target.mBindButton = Utils.castView(view, R.id.bind_device, "field 'mBindButton'", Button.class);
        view2131296322 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindDevice();
            }
        });
        target.mLayoutDevice = Utils.findRequiredView(source, R.id.layout_device, "field 'mLayoutDevice'");
        target.mDeviceSN = Utils.findRequiredViewAsType(source, R.id.sn, "field 'mDeviceSN'", TextView.class);
        view = Utils.findRequiredView(source, R.id.input_code, "field 'mInputCode' and method 'inputCode'");
        target.mInputCode = Utils.castView(view, R.id.input_code, "field 'mInputCode'", TextView.class);
        view2131296517 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.inputCode();
            }
        });
        target.mInsuranceOrder = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'mInsuranceOrder'", TextView.class);
        // Bar left and the model row have listeners but no field in the screen, so only the local
        // reference is kept for unbind.
        view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
        view2131296315 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_model, "method 'onVehicleModel'");
        view2131296540 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVehicleModel();
            }
        });

        // The error string is resolved through the root view's context, so it reflects that
        // context's configuration at bind time.
        view = source;
        Context context = view.getContext();
        Resources res = context.getResources();

        target.mUnknownError = res.getString(R.string.unknown_error);

    }

    /**
     * Nulls the target first so a second call hits the guard, then clears every bound view field.
     * mUnknownError is a string, not a view, and is left as it is.
     */
    @Override
    @CallSuper public void unbind() {
        VehicleProfile target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLogo = null;
        target.mBrand = null;
        target.mModel = null;
        target.mMileage = null;
        target.mQoodMileage = null;
        target.mOilType = null;
        target.mMaintain = null;
        target.mPlate = null;
        target.mEngineNo = null;
        target.mRegNum = null;
        target.mVin = null;
        target.mPurchaseDate = null;
        target.mPurchaseLayout = null;
        target.mAction = null;
        target.mTitle = null;
        target.mProvince = null;
        target.mBindButton = null;
        target.mLayoutDevice = null;
        target.mDeviceSN = null;
        target.mInputCode = null;
        target.mInsuranceOrder = null;

        // Each listener is removed before its reference is dropped, so the views no longer hold
        // callbacks into the released screen.
        view2131296544.setOnClickListener(null);
        view2131296544 = null;
        view2131296316.setOnClickListener(null);
        view2131296316 = null;
        view2131296658.setOnClickListener(null);
        view2131296658 = null;
        view2131296322.setOnClickListener(null);
        view2131296322 = null;
        view2131296517.setOnClickListener(null);
        view2131296517 = null;
        view2131296315.setOnClickListener(null);
        view2131296315 = null;
        view2131296540.setOnClickListener(null);
        view2131296540 = null;
    }
}
