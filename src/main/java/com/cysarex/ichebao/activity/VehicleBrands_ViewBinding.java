/*
 * Binds the list, container and title of VehicleBrands to its fields, and wires the list's item
 * clicks and the back button to its handlers, in ButterKnife's generated form. unbind clears the
 * fields and both listeners, and throws if called a second time.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class VehicleBrands_ViewBinding implements Unbinder {
  private VehicleBrands target;

  private View listViewView;
  private View barLeftView;

  @UiThread
  public VehicleBrands_ViewBinding(VehicleBrands target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleBrands_ViewBinding(final VehicleBrands target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mBrandListView' and method 'onBrandClick'");
    target.mBrandListView = Utils.castView(view, R.id.list_view, "field 'mBrandListView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onBrandClick(p2);
      }
    });
    // The container is bound as a plain View, since the activity only changes its size and
    // visibility and uses its id for fragments.
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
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
    VehicleBrands target = this.target;
    // A null target marks the binding as already undone, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBrandListView = null;
    target.mContainer = null;
    target.mTitle = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
