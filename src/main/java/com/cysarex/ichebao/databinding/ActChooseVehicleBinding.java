/*
 * Typed handle for the act_choose_vehicle layout, exposing the included title bar binding and the
 * RecyclerView. Every inflate overload ends in DataBindingUtil.inflate with this layout id, and
 * uses the default DataBindingComponent when none is passed. bind wraps a view already inflated
 * from the same layout, and the concrete subclass supplies the views through the constructor.
 */
package com.cysarex.ichebao.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysarex.ichebao.R;

public abstract class ActChooseVehicleBinding extends ViewDataBinding {
  @NonNull
  public final TitleBarBinding includeTitle;

  @NonNull
  public final RecyclerView rvChooseVehicle;

  protected ActChooseVehicleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TitleBarBinding includeTitle, RecyclerView rvChooseVehicle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includeTitle = includeTitle;
    // Links the title bar binding to this one as its container, so rebind requests from the title
    // bar are routed through this binding.
    setContainedBinding(this.includeTitle);
    this.rvChooseVehicle = rvChooseVehicle;
  }

  @NonNull
  public static ActChooseVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated root is added to root; when it is false, root only
    // supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActChooseVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ActChooseVehicleBinding)DataBindingUtil.<ActChooseVehicleBinding>inflate(inflater, R.layout.act_choose_vehicle, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActChooseVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActChooseVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null root and false attach leave the returned root view unattached, so the caller must add
    // it to a parent.
    return (ActChooseVehicleBinding)DataBindingUtil.<ActChooseVehicleBinding>inflate(inflater, R.layout.act_choose_vehicle, null, false, bindingComponent);
  }

  public static ActChooseVehicleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActChooseVehicleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Looks up the binding for a view that was inflated from act_choose_vehicle, matched by this
    // layout id.
    return (ActChooseVehicleBinding)bind(bindingComponent, view, R.layout.act_choose_vehicle);
  }
}
