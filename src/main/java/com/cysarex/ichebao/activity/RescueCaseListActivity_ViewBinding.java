/*
 * Wires RescueCaseListActivity's annotated fields and back click to views in its layout, and
 * undoes both in unbind. The constructor fills the target's title and refresh fields, then gives
 * left_first_action a debounced click listener that calls onBack. unbind may run once; it nulls
 * the fields and detaches the listener.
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

import com.cysarex.ichebao.R;

/**
 * Binds RescueCaseListActivity's title and refresh layout, and the back click on left_first_action.
 */
public class RescueCaseListActivity_ViewBinding implements Unbinder {
  private RescueCaseListActivity target;

  private View leftFirstActionView;

  @UiThread
  public RescueCaseListActivity_ViewBinding(RescueCaseListActivity target) {
    // With no explicit root, views are searched from the window's decor view, so setContentView
    // must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RescueCaseListActivity_ViewBinding(final RescueCaseListActivity target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field in the message, if the layout lacks the id or the view has another
    // type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.refreshView, "field 'refreshView'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.left_first_action, "method 'onBack'");
    leftFirstActionView = view;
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
    RescueCaseListActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.refreshView = null;

    leftFirstActionView.setOnClickListener(null);
    leftFirstActionView = null;
  }
}
