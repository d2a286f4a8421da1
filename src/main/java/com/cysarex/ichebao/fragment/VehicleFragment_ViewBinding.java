/*
 * Connects VehicleFragment's annotated fields and click methods to the views of its inflated
 * layout; ButterKnife.bind(this, top) in the fragment constructs this class by its name. The
 * constructor finds each view by id, stores it in the fragment, and gives the six clickable views
 * listeners that call the fragment's day, week, month, insurance, maintenance and rescue methods.
 * unbind reverses all of this and may run only once.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class VehicleFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private VehicleFragment target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View dayClick;
  private View weekClick;
  private View monthClick;
  private View insuranceClick;
  private View maintenanceClick;
  private View rescueClick;

  @UiThread
  public VehicleFragment_ViewBinding(final VehicleFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw when the id is missing from the layout, and the text argument
    // names the field or method in the message; castView also checks the view's type.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", MaterialCalendarView.class);
    // Each tab view is both stored in a field and wired to a click method, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.by_day, "field 'byDay' and method 'byDay'");
    target.byDay = Utils.castView(view, R.id.by_day, "field 'byDay'", TextView.class);
    dayClick = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.byDay();
      }
    });
    view = Utils.findRequiredView(source, R.id.by_week, "field 'byWeek' and method 'byWeek'");
    target.byWeek = Utils.castView(view, R.id.by_week, "field 'byWeek'", TextView.class);
    weekClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.byWeek();
      }
    });
    view = Utils.findRequiredView(source, R.id.by_month, "field 'byMonth' and method 'byMonth'");
    target.byMonth = Utils.castView(view, R.id.by_month, "field 'byMonth'", TextView.class);
    monthClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.byMonth();
      }
    });
    target.actionLayout = Utils.findRequiredView(source, R.id.action_layout, "field 'actionLayout'");
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action, "field 'actionButton'", TextView.class);
    target.actionTip = Utils.findRequiredViewAsType(source, R.id.action_tip, "field 'actionTip'", TextView.class);
    target.mileageView = Utils.findRequiredViewAsType(source, R.id.stat_mileage, "field 'mileageView'", TextView.class);
    target.avgFuelView = Utils.findRequiredViewAsType(source, R.id.stat_avg_oil, "field 'avgFuelView'", TextView.class);
    target.totalFuelView = Utils.findRequiredViewAsType(source, R.id.stat_total_oil, "field 'totalFuelView'", TextView.class);
    target.costView = Utils.findRequiredViewAsType(source, R.id.stat_cost, "field 'costView'", TextView.class);
    target.drivingScore = Utils.findRequiredViewAsType(source, R.id.driving_score, "field 'drivingScore'", TextView.class);
    target.greenScore = Utils.findRequiredViewAsType(source, R.id.green_score, "field 'greenScore'", TextView.class);
    // These three views are only clicked and are never stored in the fragment.
    view = Utils.findRequiredView(source, R.id.vehicle_insurance, "method 'onCondition'");
    insuranceClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCondition();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_maintenance, "method 'onMaintenance'");
    maintenanceClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaintenance();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_sos, "method 'onRescue'");
    rescueClick = view;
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
    // Copied to a local so the field can be nulled before cleanup, which makes any later call
    // throw.
    VehicleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields drops the fragment's references to the destroyed layout; fragment
    // code that reads them afterwards would get a NullPointerException.
    target.calendarView = null;
    target.byDay = null;
    target.byWeek = null;
    target.byMonth = null;
    target.actionLayout = null;
    target.actionButton = null;
    target.actionTip = null;
    target.mileageView = null;
    target.avgFuelView = null;
    target.totalFuelView = null;
    target.costView = null;
    target.drivingScore = null;
    target.greenScore = null;

    // Listeners are removed so the views no longer reach the fragment through the anonymous
    // listener classes.
    dayClick.setOnClickListener(null);
    dayClick = null;
    weekClick.setOnClickListener(null);
    weekClick = null;
    monthClick.setOnClickListener(null);
    monthClick = null;
    insuranceClick.setOnClickListener(null);
    insuranceClick = null;
    maintenanceClick.setOnClickListener(null);
    maintenanceClick = null;
    rescueClick.setOnClickListener(null);
    rescueClick = null;
  }
}
