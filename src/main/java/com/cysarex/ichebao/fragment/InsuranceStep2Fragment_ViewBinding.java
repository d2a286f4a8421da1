/*
 * Connects an InsuranceStep2Fragment to its inflated layout. The constructor looks up each
 * required view under source and stores it in the fragment's fields. It also attaches listeners
 * that pass the transfer switch's checked state and clicks on three rows to the fragment's handler
 * methods. Views that carry a listener are also kept in private fields so unbind can detach them.
 * unbind nulls every bound field and may run only once.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceStep2Fragment_ViewBinding implements Unbinder {
  private InsuranceStep2Fragment target;

  /**
   * Kept only so unbind can remove the listener set on this view; the other three view fields
   * below serve the same purpose.
   */
  private View view7f09020c;

  private View view7f09013a;

  private View view7f090136;

  private View view7f090135;

  @UiThread
  public InsuranceStep2Fragment_ViewBinding(final InsuranceStep2Fragment target, View source) {
    this.target = target;

    View view;
    target.vinEt = Utils.findRequiredViewAsType(source, R.id.et_vin, "field 'vinEt'", EditText.class);
    target.engineEt = Utils.findRequiredViewAsType(source, R.id.et_engine, "field 'engineEt'", EditText.class);
    target.vehicleTv = Utils.findRequiredViewAsType(source, R.id.tv_vehicle, "field 'vehicleTv'", TextView.class);
    target.registerDateTv = Utils.findRequiredViewAsType(source, R.id.tv_register_date, "field 'registerDateTv'", TextView.class);
    // Fetched as a plain View first because it fills both a field and a listener; castView then
    // checks that it really is a Switch before the field is assigned.
    view = Utils.findRequiredView(source, R.id.switch_transfer, "field 'transferSwitch' and method 'onTransfer'");
    target.transferSwitch = Utils.castView(view, R.id.switch_transfer, "field 'transferSwitch'", Switch.class);
    view7f09020c = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state reaches the fragment; the CompoundButton argument is dropped.
        target.onTransfer(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_transfer_date, "field 'transferView' and method 'onTransferDate'");
    target.transferView = view;
    view7f09013a = view;
    // ButterKnife's debouncing listener filters rapid repeated taps, so the date handler is not
    // run twice from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTransferDate();
      }
    });
    target.transferDateTv = Utils.findRequiredViewAsType(source, R.id.tv_transfer_date, "field 'transferDateTv'", TextView.class);
    target.mobileEt = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileEt'", EditText.class);
    target.ownerIdEt = Utils.findRequiredViewAsType(source, R.id.et_owner_id, "field 'ownerIdEt'", EditText.class);
    // This row has only a click handler and no field in the fragment, so the private view field is
    // its only reference here.
    view = Utils.findRequiredView(source, R.id.line_register_date, "method 'onRegisterDate'");
    view7f090136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_register_brand, "method 'onVehicleModel'");
    view7f090135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVehicleModel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceStep2Fragment target = this.target;
    // A second unbind, or one after the target was cleared, fails loudly here instead of touching
    // null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below so the guard above trips on any later call.
    this.target = null;

    target.vinEt = null;
    target.engineEt = null;
    target.vehicleTv = null;
    target.registerDateTv = null;
    target.transferSwitch = null;
    target.transferView = null;
    target.transferDateTv = null;
    target.mobileEt = null;
    target.ownerIdEt = null;

    ((CompoundButton) view7f09020c).setOnCheckedChangeListener(null);
    view7f09020c = null;
    view7f09013a.setOnClickListener(null);
    view7f09013a = null;
    view7f090136.setOnClickListener(null);
    view7f090136 = null;
    view7f090135.setOnClickListener(null);
    view7f090135 = null;
  }
}
