/*
 * Connects a RescueAct to its title view and attaches debounced click listeners for the back and
 * rescue-call buttons, keeping those two views so unbind can detach their listeners. unbind clears
 * the title field and both listeners, and throws if the bindings were already cleared.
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

public class RescueAct_ViewBinding implements Unbinder {
  private RescueAct target;

  private View barLeftView;
  private View rescueCallView;

  @UiThread
  public RescueAct_ViewBinding(RescueAct target) {
    // Searches from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RescueAct_ViewBinding(final RescueAct target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    // bar_left only gets the onBack listener; RescueAct has no field for it.
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // Missing rescue_call makes binding fail, because the lookup is required.
    view = Utils.findRequiredView(source, R.id.rescue_call, "method 'onRescueCall'");
    rescueCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRescueCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RescueAct target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;

    // Removing listeners drops the references to the activity captured in them.
    barLeftView.setOnClickListener(null);
    barLeftView = null;
    rescueCallView.setOnClickListener(null);
    rescueCallView = null;
  }
}
