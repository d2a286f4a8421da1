/*
 * Connects RescueInfoActivity's title field and a debounced back click on left_first_action to the
 * laid-out views; unbind clears both and may be called only once.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

/**
 * Binds RescueInfoActivity's title and the back click on left_first_action.
 */
public class RescueInfoActivity_ViewBinding implements Unbinder {
  private RescueInfoActivity target;

  private View leftFirstActionView;

  @UiThread
  public RescueInfoActivity_ViewBinding(RescueInfoActivity target) {
    // The decor view holds the layout's views only after setContentView, so binding must come
    // after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RescueInfoActivity_ViewBinding(final RescueInfoActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_first_action, "method 'onBack'");
    leftFirstActionView = view;
    // The debouncing listener ignores taps that arrive before the main thread has run its next
    // posted task, so a quick double tap calls onBack once.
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
    RescueInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;

    // The listener is removed along with the reference, so the view no longer calls into the
    // activity.
    leftFirstActionView.setOnClickListener(null);
    leftFirstActionView = null;
  }
}
