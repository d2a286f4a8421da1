/*
 * Binds the views of VehicleAddActivity to its fields and routes clicks to its handler methods, in
 * the form ButterKnife generates for @BindView and @OnClick. The constructor looks up each
 * required view under the given root and casts it to the field's type. Where a handler is
 * declared, it installs a DebouncingOnClickListener and keeps the view so unbind can detach it
 * later. unbind clears the activity's fields and listeners and may run only once.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class VehicleAddActivity_ViewBinding implements Unbinder {
  private VehicleAddActivity target;

  private View barRightView;
  private View provinceView;
  private View barLeftView;
  private View purchaseDateLayoutView;
  private View modelSelectLayoutView;

  @UiThread
  public VehicleAddActivity_ViewBinding(VehicleAddActivity target) {
    // With no explicit root, lookups search the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleAddActivity_ViewBinding(final VehicleAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type; the quoted
    // description names the field in that error.
    target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", EditText.class);
    target.mEngineNo = Utils.findRequiredViewAsType(source, R.id.engine_no, "field 'mEngineNo'", EditText.class);
    target.mRegNum = Utils.findRequiredViewAsType(source, R.id.reg_num, "field 'mRegNum'", EditText.class);
    target.mVin = Utils.findRequiredViewAsType(source, R.id.vin, "field 'mVin'", EditText.class);
    target.mPurchaseDate = Utils.findRequiredViewAsType(source, R.id.purchase_date, "field 'mPurchaseDate'", TextView.class);
    // One view serves both a field and a click handler, so it is found once, then cast for the
    // field and given the listener.
    view = Utils.findRequiredView(source, R.id.bar_right, "field 'mAction' and method 'onModify'");
    target.mAction = Utils.castView(view, R.id.bar_right, "field 'mAction'", TextView.class);
    barRightView = view;
    // The debouncing listener ignores further clicks that arrive before the current one has been
    // handled, so a rapid double tap does not start two submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModify();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    target.mModelSelect = Utils.findRequiredViewAsType(source, R.id.model_select, "field 'mModelSelect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.province, "field 'mProvince' and method 'onPlate'");
    target.mProvince = Utils.castView(view, R.id.province, "field 'mProvince'", TextView.class);
    provinceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlate();
      }
    });
    // bar_left has a handler but no field, so the view is kept only so its listener can be removed
    // later.
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_purchase_date, "method 'onClickBuyDate'");
    purchaseDateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuyDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_model_select, "method 'onSelectModel'");
    modelSelectLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectModel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleAddActivity target = this.target;
    // Nulling target first makes a second call fail here instead of touching fields that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlate = null;
    target.mEngineNo = null;
    target.mRegNum = null;
    target.mVin = null;
    target.mPurchaseDate = null;
    target.mAction = null;
    target.mTitle = null;
    target.mModelSelect = null;
    target.mProvince = null;

    // Listeners are removed so the views no longer reach the activity through the anonymous
    // handler classes.
    barRightView.setOnClickListener(null);
    barRightView = null;
    provinceView.setOnClickListener(null);
    provinceView = null;
    barLeftView.setOnClickListener(null);
    barLeftView = null;
    purchaseDateLayoutView.setOnClickListener(null);
    purchaseDateLayoutView = null;
    modelSelectLayoutView.setOnClickListener(null);
    modelSelectLayoutView = null;
  }
}
