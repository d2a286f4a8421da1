/*
 * Binds SingleDayTripActivity's trip list, refresh layout and title into its fields, sends
 * bar_back clicks to onBack with debouncing, and releases all of these in unbind. The list is
 * expected to be an UltimateRecyclerView, so the layout must declare trip_list_view with that type
 * or binding fails.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cysarex.ichebao.R;

/**
 * Binds SingleDayTripActivity's trip list, its refresh layout and title, and the back click.
 */
public class SingleDayTripActivity_ViewBinding implements Unbinder {
  private SingleDayTripActivity target;

  private View barBackView;

  @UiThread
  public SingleDayTripActivity_ViewBinding(SingleDayTripActivity target) {
    // Searches from the window's decor view, which holds the layout only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleDayTripActivity_ViewBinding(final SingleDayTripActivity target, View source) {
    this.target = target;

    View view;
    // The typed lookup casts the view, and a view of another type raises an exception naming the
    // field instead of a ClassCastException later.
    target.mTripListView = Utils.findRequiredViewAsType(source, R.id.trip_list_view, "field 'mTripListView'", UltimateRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.barTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'barTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_back, "method 'onBack'");
    barBackView = view;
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
    SingleDayTripActivity target = this.target;
    // target is nulled before anything else, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTripListView = null;
    target.swipeRefreshLayout = null;
    target.barTitle = null;

    // Detaching the click listener first leaves bar_back without a path back to the activity.
    barBackView.setOnClickListener(null);
    barBackView = null;
  }
}
