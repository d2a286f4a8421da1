/*
 * Typed handle for the item_choose_vehicle row layout, exposing the ivDelVehicle and
 * ivVehicleModel ImageViews and three TextViews, with no included layout and no bindable
 * variables. With no contained binding to register, the constructor only stores the views. Each
 * inflate overload passes this layout id to DataBindingUtil and uses the default
 * DataBindingComponent when none is given, and bind wraps a row view that is already inflated.
 */
package com.cysarex.ichebao.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarex.ichebao.R;

public abstract class ItemChooseVehicleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDelVehicle;

  @NonNull
  public final ImageView ivVehicleModel;

  @NonNull
  public final TextView tvDeviceType;

  @NonNull
  public final TextView tvModel;

  @NonNull
  public final TextView tvPlateNumber;

  protected ItemChooseVehicleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivDelVehicle, ImageView ivVehicleModel, TextView tvDeviceType, TextView tvModel,
      TextView tvPlateNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDelVehicle = ivDelVehicle;
    this.ivVehicleModel = ivVehicleModel;
    this.tvDeviceType = tvDeviceType;
    this.tvModel = tvModel;
    this.tvPlateNumber = tvPlateNumber;
  }

  @NonNull
  public static ItemChooseVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the parent with attachToRoot false applies the parent's layout params without adding
    // the row view, which leaves the list to attach it later.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemChooseVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The cast narrows the generic result of DataBindingUtil.inflate to this row binding type.
    return (ItemChooseVehicleBinding)DataBindingUtil.<ItemChooseVehicleBinding>inflate(inflater, R.layout.item_choose_vehicle, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemChooseVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemChooseVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null root and false attach give the row no parent layout params, so its root layout params
    // from the XML are not applied.
    return (ItemChooseVehicleBinding)DataBindingUtil.<ItemChooseVehicleBinding>inflate(inflater, R.layout.item_choose_vehicle, null, false, bindingComponent);
  }

  public static ItemChooseVehicleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemChooseVehicleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Looks up the binding for a view inflated from item_choose_vehicle, matched by this layout
    // id.
    return (ItemChooseVehicleBinding)bind(bindingComponent, view, R.layout.item_choose_vehicle);
  }
}
