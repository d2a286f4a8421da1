/*
 * Connects the eight trip views of a TripListAdapter.TextViewHolder to its item view, then
 * releases them again. The constructor finds each view by id and casts it to the type of its
 * field. unbind first clears the binder's own target reference and then nulls the fields, so it
 * works once and a second call throws.
 */
package com.cysarex.ichebao.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class TripListAdapter$TextViewHolder_ViewBinding implements Unbinder {
  private TripListAdapter.TextViewHolder target;

  @UiThread
  public TripListAdapter$TextViewHolder_ViewBinding(TripListAdapter.TextViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout lacks the id or the view has
    // a different type. A layout change therefore fails at construction, not later when the field
    // is used.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
    target.startAddress = Utils.findRequiredViewAsType(source, R.id.start_address, "field 'startAddress'", TextView.class);
    target.endAddress = Utils.findRequiredViewAsType(source, R.id.end_address, "field 'endAddress'", TextView.class);
    target.mileage = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mileage'", TextView.class);
    target.fuel = Utils.findRequiredViewAsType(source, R.id.fuel, "field 'fuel'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    target.speedBar = Utils.findRequiredViewAsType(source, R.id.speed_bar, "field 'speedBar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripListAdapter.TextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTime = null;
    target.endTime = null;
    target.startAddress = null;
    target.endAddress = null;
    target.mileage = null;
    target.fuel = null;
    target.cost = null;
    target.speedBar = null;
  }
}
