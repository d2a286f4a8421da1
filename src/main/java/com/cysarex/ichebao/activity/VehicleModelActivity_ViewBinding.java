/*
 * Finds VehicleModelActivity's list and title views, sends list item taps to onItemClick with the
 * row position, and sends bar_left taps to onBack with debouncing. unbind removes both. The list
 * view serves as a field and as the item-click source, so it is looked up once and then cast.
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

/**
 * Binds VehicleModelActivity's list and title, the list's item clicks and the back click.
 */
public class VehicleModelActivity_ViewBinding implements Unbinder {
  private VehicleModelActivity target;

  private View listViewView;
  private View barLeftView;

  @UiThread
  public VehicleModelActivity_ViewBinding(VehicleModelActivity target) {
    // Uses the decor view as the search root, so setContentView must precede binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleModelActivity_ViewBinding(final VehicleModelActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener, and the description names both so an
    // error for a missing id mentions each.
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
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
    VehicleModelActivity target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTitle = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    // The item click listener was cleared through the same AdapterView cast that set it.
    listViewView = null;
    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
