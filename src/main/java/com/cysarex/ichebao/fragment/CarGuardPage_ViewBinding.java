/*
 * Puts the layout's map view into CarGuardPage.mapView and clears it again in unbind. Only the
 * two-argument constructor exists, because a fragment passes its own root view as the search
 * source.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.cysarex.ichebao.R;

/**
 * Binds CarGuardPage's map view.
 */
public class CarGuardPage_ViewBinding implements Unbinder {
  private CarGuardPage target;

  @UiThread
  public CarGuardPage_ViewBinding(CarGuardPage target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarGuardPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a second unbind throws.
    this.target = null;

    target.mapView = null;
  }
}
