/*
 * Connects ProvinceSelectorActivity to its layout: the list, title and toolbar are stored in its
 * fields, a tapped row's position goes to onListViewItem and a back tap goes to onBack. unbind
 * clears the fields and detaches both listeners through the views kept here, and it refuses a
 * second call with an exception.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

/**
 * Binds ProvinceSelectorActivity's list, title and toolbar, the list's item clicks and the back
 * click.
 */
public class ProvinceSelectorActivity_ViewBinding implements Unbinder {
  private ProvinceSelectorActivity target;

  private View listView;
  private View barLeftView;

  @UiThread
  public ProvinceSelectorActivity_ViewBinding(ProvinceSelectorActivity target) {
    // Binds against the decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProvinceSelectorActivity_ViewBinding(final ProvinceSelectorActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup feeds both the field and the item listener, and the message names both if
    // the id is absent.
    view = Utils.findRequiredView(source, R.id.list, "field 'listView' and method 'onListViewItem'");
    target.listView = Utils.castView(view, R.id.list, "field 'listView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Row taps go straight through without debouncing, and only the position is passed.
        target.onListViewItem(position);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    // Debounced, so repeated back taps in quick succession call onBack once.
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
    ProvinceSelectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled so its views are not reached through them after unbind.
    target.listView = null;
    target.mTitle = null;
    target.toolbar = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
