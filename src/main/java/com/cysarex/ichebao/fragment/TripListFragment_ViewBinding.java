/*
 * Connects TripListFragment to its inflated layout for ButterKnife. The constructor looks up each
 * required view by id, stores it in the fragment's fields and attaches debounced click listeners
 * that call the fragment's handlers. unbind reverses this by clearing the fragment's view fields
 * and every listener it set, and it may run only once per binding.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cysarex.ichebao.R;

public class TripListFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private TripListFragment target;

  /**
   * Views that received click listeners, kept so unbind can remove those listeners; of these, only
   * store_list is also a fragment field.
   */
  private View carCleanView;

  private View conditionView;

  private View maintenanceView;

  private View locationView;

  private View tripView;

  private View sosView;

  @UiThread
  public TripListFragment_ViewBinding(final TripListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type; the quoted text names the field in that failure message.
    target.mTripListView = Utils.findRequiredViewAsType(source, R.id.trip_list_view, "field 'mTripListView'", UltimateRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.weatherIcon = Utils.findRequiredViewAsType(source, R.id.weather_icon, "field 'weatherIcon'", ImageView.class);
    target.weatherView = Utils.findRequiredViewAsType(source, R.id.weather_desc, "field 'weatherView'", TextView.class);
    // store_list is looked up once and serves as both the storeList field and the target of
    // onCarClean clicks.
    view = Utils.findRequiredView(source, R.id.store_list, "field 'storeList' and method 'onCarClean'");
    target.storeList = Utils.castView(view, R.id.store_list, "field 'storeList'", TextView.class);
    carCleanView = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCarClean();
      }
    });
    target.drivingTip = Utils.findRequiredViewAsType(source, R.id.driving_tip, "field 'drivingTip'", TextView.class);
    // These five ids are only click targets; the fragment keeps no field for them.
    view = Utils.findRequiredView(source, R.id.vehicle_condition, "method 'onCondition'");
    conditionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCondition();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_maintenance, "method 'onMaintenance'");
    maintenanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaintenance();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_location, "method 'showLocation'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_trip, "method 'showTrip'");
    tripView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTrip();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_sos, "method 'onRescue'");
    sosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRescue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripListFragment target = this.target;
    // A second call throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the released view hierarchy.
    target.mTripListView = null;
    target.swipeRefreshLayout = null;
    target.weatherIcon = null;
    target.weatherView = null;
    target.storeList = null;
    target.drivingTip = null;

    // Each listener is removed before its view reference is dropped, so the view no longer reaches
    // the fragment through the listener.
    carCleanView.setOnClickListener(null);
    carCleanView = null;
    conditionView.setOnClickListener(null);
    conditionView = null;
    maintenanceView.setOnClickListener(null);
    maintenanceView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    tripView.setOnClickListener(null);
    tripView = null;
    sosView.setOnClickListener(null);
    sosView = null;
  }
}
