/*
 * Wires a TripDetail's map view, title, date, address, summary and event-count labels, and its
 * back action. The constructor looks up each of the twelve required views by resource id under the
 * given root and stores it in the activity's field. It then puts a debounced click listener on the
 * left bar view that calls onBack. The activity needs these fields before initMap, setCount or
 * getAddressDetail run, so binding has to happen right after the content view is set. unbind
 * clears all twelve fields and removes the listener. It may run only once; a second call throws
 * IllegalStateException.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.cysarex.ichebao.R;

public class TripDetail_ViewBinding implements Unbinder {
  private TripDetail target;

  private View barLeftView;

  @UiThread
  public TripDetail_ViewBinding(TripDetail target) {
    // The decor view is the default root, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TripDetail_ViewBinding(final TripDetail target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvStartAddress = Utils.findRequiredViewAsType(source, R.id.tv_start_address, "field 'mTvStartAddress'", TextView.class);
    target.mTvEndAddress = Utils.findRequiredViewAsType(source, R.id.tv_end_address, "field 'mTvEndAddress'", TextView.class);
    target.mTvMileage = Utils.findRequiredViewAsType(source, R.id.tv_mileage, "field 'mTvMileage'", TextView.class);
    target.mTvFuel = Utils.findRequiredViewAsType(source, R.id.tv_fuel, "field 'mTvFuel'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mTvCost = Utils.findRequiredViewAsType(source, R.id.tv_cost, "field 'mTvCost'", TextView.class);
    target.mTvAccelerateCount = Utils.findRequiredViewAsType(source, R.id.tv_accelerate_count, "field 'mTvAccelerateCount'", TextView.class);
    target.mTvBrakeCount = Utils.findRequiredViewAsType(source, R.id.tv_brake_count, "field 'mTvBrakeCount'", TextView.class);
    target.mTvTurnCount = Utils.findRequiredViewAsType(source, R.id.tv_turn_count, "field 'mTvTurnCount'", TextView.class);
    // Kept in barLeftView so that unbind can detach the listener from the same view.
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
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
    TripDetail target = this.target;
    // The target is nulled first, so a repeated call fails here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.mTitle = null;
    target.mTvDate = null;
    target.mTvStartAddress = null;
    target.mTvEndAddress = null;
    target.mTvMileage = null;
    target.mTvFuel = null;
    target.mTvDuration = null;
    target.mTvCost = null;
    target.mTvAccelerateCount = null;
    target.mTvBrakeCount = null;
    target.mTvTurnCount = null;

    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
