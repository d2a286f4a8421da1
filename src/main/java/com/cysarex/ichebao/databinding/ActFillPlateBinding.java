/*
 * Typed handle for the act_fill_plate layout, exposing the included title bar, the etFillPlactNum
 * EditText, the tvChooseProvince and tvChooseVehicle TextViews and the next button, with no
 * bindable variables. Each inflate overload passes this layout id to DataBindingUtil and
 * substitutes the default DataBindingComponent when none is passed. bind wraps a view already
 * inflated from this layout, and the concrete subclass supplies the views through the constructor.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarex.ichebao.R;

public abstract class ActFillPlateBinding extends ViewDataBinding {
  @NonNull
  public final Button btFillPlactNext;

  @NonNull
  public final EditText etFillPlactNum;

  @NonNull
  public final TitleBarBinding includeTitle;

  @NonNull
  public final TextView tvChooseProvince;

  @NonNull
  public final TextView tvChooseVehicle;

  protected ActFillPlateBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button btFillPlactNext, EditText etFillPlactNum, TitleBarBinding includeTitle,
      TextView tvChooseProvince, TextView tvChooseVehicle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btFillPlactNext = btFillPlactNext;
    this.etFillPlactNum = etFillPlactNum;
    this.includeTitle = includeTitle;
    // Links the title bar binding to this one as its container, so rebind requests from the title
    // bar are routed through this binding.
    setContainedBinding(this.includeTitle);
    this.tvChooseProvince = tvChooseProvince;
    this.tvChooseVehicle = tvChooseVehicle;
  }

  @NonNull
  public static ActFillPlateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActFillPlateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is true the inflated root is added to root; when it is false, root only
    // supplies layout params.
    return (ActFillPlateBinding)DataBindingUtil.<ActFillPlateBinding>inflate(inflater, R.layout.act_fill_plate, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActFillPlateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActFillPlateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null root and false attach leave the root view unattached for the caller to add.
    return (ActFillPlateBinding)DataBindingUtil.<ActFillPlateBinding>inflate(inflater, R.layout.act_fill_plate, null, false, bindingComponent);
  }

  public static ActFillPlateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActFillPlateBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Looks up the binding for a view inflated from act_fill_plate, matched by this layout id.
    return (ActFillPlateBinding)bind(bindingComponent, view, R.layout.act_fill_plate);
  }
}
