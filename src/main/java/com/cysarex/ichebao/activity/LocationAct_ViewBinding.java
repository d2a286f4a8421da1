/*
 * Connects LocationAct to its layout: the title, map and address views are stored in its fields,
 * the back view calls onBack and the navigation view calls navigation. unbind nulls those fields
 * and detaches both listeners, and it throws if called twice.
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

/**
 * Binds LocationAct's title, map and address, and the clicks on back and navigation.
 */
public class LocationAct_ViewBinding implements Unbinder {
  private LocationAct target;

  private View barLeftView;
  private View tvNaviView;

  @UiThread
  public LocationAct_ViewBinding(LocationAct target) {
    // Uses the decor view, so it works only after the activity's layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationAct_ViewBinding(final LocationAct target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    // The MapView is only looked up here; nothing in this class drives its lifecycle.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_navi, "method 'navigation'");
    tvNaviView = view;
    // Debounced, so a double tap starts navigation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    // Nulled so the activity holds no map through this field after unbind.
    target.mapView = null;
    target.addressView = null;

    barLeftView.setOnClickListener(null);
    barLeftView = null;
    // Detaching the listener drops its reference to the activity.
    tvNaviView.setOnClickListener(null);
    tvNaviView = null;
  }
}
