/*
 * Connects InsuranceActivity to its layout: the constructor finds the title view and three
 * buttons, stores the title in the activity and sends each button's click to one of its methods.
 * The button views are kept only so unbind can detach their listeners, and unbind may run once
 * only, leaving the activity's field null.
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
 * Binds InsuranceActivity's title and the clicks on its cancel, close and confirm buttons.
 */
public class InsuranceActivity_ViewBinding implements Unbinder {
  private InsuranceActivity target;

  private View btnCancelView;
  private View btnCloseView;
  private View btnConfirmView;

  @UiThread
  public InsuranceActivity_ViewBinding(InsuranceActivity target) {
    // Binds against the decor view, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InsuranceActivity_ViewBinding(final InsuranceActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    // findRequiredView throws when the layout lacks the id, and this text names the missing member
    // in that message.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onLeftClicked'");
    btnCancelView = view;
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // has run its re-enable, so a double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClicked'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onRightClicked'");
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
