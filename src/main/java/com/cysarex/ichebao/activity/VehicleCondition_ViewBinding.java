/*
 * Binds VehicleCondition's view fields to views found by id in a source view, and wires the back
 * button to onBack. unbind clears those fields and the click listener. Binding must happen after
 * the stub content is inflated, because each lookup is required and Utils.findRequiredViewAsType
 * throws when an id is missing.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class VehicleCondition_ViewBinding implements Unbinder {
  private VehicleCondition target;

  private View barLeftView;

  @UiThread
  public VehicleCondition_ViewBinding(VehicleCondition target) {
    // Without an explicit source, the search runs over the activity window's decor view, which
    // covers the whole content tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleCondition_ViewBinding(final VehicleCondition target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    target.tempValue = Utils.findRequiredViewAsType(source, R.id.water_temp, "field 'tempValue'", TextView.class);
    target.tempStatus = Utils.findRequiredViewAsType(source, R.id.water_temp_status, "field 'tempStatus'", TextView.class);
    target.voltageValue = Utils.findRequiredViewAsType(source, R.id.voltage, "field 'voltageValue'", TextView.class);
    target.voltageStatus = Utils.findRequiredViewAsType(source, R.id.voltage_status, "field 'voltageStatus'", TextView.class);
    target.voltageUnit = Utils.findRequiredViewAsType(source, R.id.voltage_unit, "field 'voltageUnit'", TextView.class);
    target.dtcListView = Utils.findRequiredViewAsType(source, R.id.dtc_list, "field 'dtcListView'", RecyclerView.class);
    target.powerSystem = Utils.findRequiredViewAsType(source, R.id.power_system, "field 'powerSystem'", TextView.class);
    target.chassisSystem = Utils.findRequiredViewAsType(source, R.id.chassis_system, "field 'chassisSystem'", TextView.class);
    target.bodySystem = Utils.findRequiredViewAsType(source, R.id.body_system, "field 'bodySystem'", TextView.class);
    target.signalSystem = Utils.findRequiredViewAsType(source, R.id.signal_system, "field 'signalSystem'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so quick double taps do not call
    // onBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleCondition target = this.target;
    // unbind may run once; a second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tempValue = null;
    target.tempStatus = null;
    target.voltageValue = null;
    target.voltageStatus = null;
    target.voltageUnit = null;
    target.dtcListView = null;
    target.powerSystem = null;
    target.chassisSystem = null;
    target.bodySystem = null;
    target.signalSystem = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
