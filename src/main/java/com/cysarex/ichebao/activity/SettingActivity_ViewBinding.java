/*
 * Attaches SettingActivity's four labels and five debounced clicks (back, vehicle details, rescue
 * row, logout, version check) to the views of its layout, then undoes all of it in unbind. Each
 * clickable view is kept in its own field only so that unbind can remove its listener. The
 * target's fields are assigned directly from this class, so they cannot be private. Binding needs
 * the layout in place, and unbind may run once.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

/**
 * Binds SettingActivity's labels and the clicks on back and its four rows.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View barBackView;
  private View vehicleDetailView;
  private View rescueRlView;
  private View settingsLogoutView;
  private View versionDetailView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing or the view is not a TextView, so
    // a layout change shows up at bind time rather than as a later null.
    target.plateView = Utils.findRequiredViewAsType(source, R.id.plate, "field 'plateView'", TextView.class);
    target.barTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'barTitle'", TextView.class);
    target.rescueState = Utils.findRequiredViewAsType(source, R.id.rescue_state, "field 'rescueState'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    // The quoted text names the method this view serves and appears only in the error message when
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.bar_back, "method 'onBack'");
    barBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_detail, "method 'onVehicle'");
    vehicleDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.rescue_rl, "method 'onRescue'");
    rescueRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRescue();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_logout, "method 'onLogout'");
    settingsLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.version_detail, "method 'checkVersion'");
    versionDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkVersion();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // The first call nulls target, so a repeated unbind throws here instead of failing on the
    // already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.plateView = null;
    target.barTitle = null;
    target.rescueState = null;
    target.version = null;

    // Listeners are cleared before the references are dropped, so none of the views keeps a
    // listener that reaches the activity.
    barBackView.setOnClickListener(null);
    barBackView = null;
    vehicleDetailView.setOnClickListener(null);
    vehicleDetailView = null;
    rescueRlView.setOnClickListener(null);
    rescueRlView = null;
    settingsLogoutView.setOnClickListener(null);
    settingsLogoutView = null;
    versionDetailView.setOnClickListener(null);
    versionDetailView = null;
  }
}
