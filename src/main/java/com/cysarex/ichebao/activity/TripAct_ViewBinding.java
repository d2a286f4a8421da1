/*
 * Wires a TripAct's views and its back action. The constructor looks up each required view by
 * resource id under the given root view, stores it in the activity's fields, and puts a debounced
 * click listener on the left bar view that calls onBack. unbind reverses this: it clears those
 * fields and removes the listener. A second unbind call throws IllegalStateException.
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

public class TripAct_ViewBinding implements Unbinder {
  private TripAct target;

  /**
   * Kept so that unbind can remove the listener from the same view it was attached to.
   */
  private View barLeftView;

  @UiThread
  public TripAct_ViewBinding(TripAct target) {
    // The default root is the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TripAct_ViewBinding(final TripAct target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    target.mTripListView = Utils.findRequiredViewAsType(source, R.id.trip_list_view, "field 'mTripListView'", UltimateRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.barRight = Utils.findRequiredViewAsType(source, R.id.bar_right, "field 'barRight'", TextView.class);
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
    TripAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.mTripListView = null;
    target.swipeRefreshLayout = null;
    target.barRight = null;

    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
