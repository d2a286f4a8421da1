/*
 * Connects InsuranceEntryActivity to its layout: the title view goes into mTitle and clicks on the
 * bar's left view call onBack. unbind clears both and may run only once.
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
 * Binds InsuranceEntryActivity's title and the back click.
 */
public class InsuranceEntryActivity_ViewBinding implements Unbinder {
  private InsuranceEntryActivity target;

  private View barLeftView;

  @UiThread
  public InsuranceEntryActivity_ViewBinding(InsuranceEntryActivity target) {
    // The decor view is searched, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InsuranceEntryActivity_ViewBinding(final InsuranceEntryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or is not a TextView.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    // Debounced: a quick second tap, on this view or any other debounced view, is dropped until
    // the main thread re-enables clicks.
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
    InsuranceEntryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
