/*
 * Connects the fragment's list view and its item-click handler to the inflated layout, and undoes
 * both on unbind.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class VehicleSeriesFragment_ViewBinding implements Unbinder {
  private VehicleSeriesFragment target;

  private View listView;

  @UiThread
  public VehicleSeriesFragment_ViewBinding(final VehicleSeriesFragment target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field and method, if the layout has no list_view.
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onSeriesClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; the adapter view, row view and id are dropped.
        target.onSeriesClick(position);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleSeriesFragment target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
