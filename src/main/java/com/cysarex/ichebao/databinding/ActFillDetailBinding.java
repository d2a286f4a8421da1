/*
 * Typed handle for the act_fill_detail form layout, exposing the included title bar, five EditText
 * fields, the scan ImageView, four TextViews, the next button and one bindable Vehicle. The Impl
 * class implements setVehicle to store the value in mVehicle and schedule a rebind, and getVehicle
 * returns that field. The inflate overloads pass this layout id to DataBindingUtil, using the
 * default component when none is given. bind wraps a view that is already inflated.
 */
package com.cysarex.ichebao.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.view.ClearableEditText;

public abstract class ActFillDetailBinding extends ViewDataBinding {
  @NonNull
  public final Button btFillPlactNext;

  @NonNull
  public final EditText chassisNumber;

  @NonNull
  public final EditText etDeviceNum;

  @NonNull
  public final EditText etEngineNum;

  @NonNull
  public final ClearableEditText etFillPlateNum;

  @NonNull
  public final EditText etOrderId;

  @NonNull
  public final TitleBarBinding includeTitle;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final TextView tvBrandModel;

  @NonNull
  public final TextView tvDeviceTitle;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvProvince;

  /**
   * Vehicle whose vin and engine number the Impl writes into chassisNumber and etEngineNum; it
   * stays null until setVehicle is called.
   */
  @Bindable
  protected Vehicle mVehicle;

  protected ActFillDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button btFillPlactNext, EditText chassisNumber, EditText etDeviceNum, EditText etEngineNum,
      ClearableEditText etFillPlateNum, EditText etOrderId, TitleBarBinding includeTitle,
      ImageView ivScan, TextView tvBrandModel, TextView tvDeviceTitle, TextView tvPhone,
      TextView tvProvince) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btFillPlactNext = btFillPlactNext;
    this.chassisNumber = chassisNumber;
    this.etDeviceNum = etDeviceNum;
    this.etEngineNum = etEngineNum;
    this.etFillPlateNum = etFillPlateNum;
    this.etOrderId = etOrderId;
    this.includeTitle = includeTitle;
    // Links the title bar binding to this one as its container, so the title bar's rebind requests
    // go through this binding.
    setContainedBinding(this.includeTitle);
    this.ivScan = ivScan;
    this.tvBrandModel = tvBrandModel;
    this.tvDeviceTitle = tvDeviceTitle;
    this.tvPhone = tvPhone;
    this.tvProvince = tvProvince;
  }

  /**
   * Implementations must store the value in mVehicle, because getVehicle reads only that field.
   */
  public abstract void setVehicle(@Nullable Vehicle vehicle);

  @Nullable
  public Vehicle getVehicle() {
    // Returns whatever was last set, possibly null; it never reads back text the user typed into
    // the fields.
    return mVehicle;
  }

  @NonNull
  public static ActFillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActFillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is true the inflated root is added to root; when it is false, root only
    // supplies layout params.
    return (ActFillDetailBinding)DataBindingUtil.<ActFillDetailBinding>inflate(inflater, R.layout.act_fill_detail, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActFillDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActFillDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null root and false attach leave the returned root view unattached for the caller to
    // place.
    return (ActFillDetailBinding)DataBindingUtil.<ActFillDetailBinding>inflate(inflater, R.layout.act_fill_detail, null, false, bindingComponent);
  }

  public static ActFillDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActFillDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Looks up the binding for a view inflated from act_fill_detail, matched by this layout id.
    return (ActFillDetailBinding)bind(bindingComponent, view, R.layout.act_fill_detail);
  }
}
