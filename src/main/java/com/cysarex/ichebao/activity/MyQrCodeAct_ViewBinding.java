/*
 * Connects MyQrCodeAct to its layout: the toolbar, the title and the swipe-refresh container go
 * into its fields, and back clicks call onBack. unbind clears the fields and the listener, and a
 * second call throws.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

/**
 * Binds MyQrCodeAct's toolbar, title and web container, and the back click.
 */
public class MyQrCodeAct_ViewBinding implements Unbinder {
  private MyQrCodeAct target;

  private View barLeftView;

  @UiThread
  public MyQrCodeAct_ViewBinding(MyQrCodeAct target) {
    // Searches the decor view, so setContentView must come first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyQrCodeAct_ViewBinding(final MyQrCodeAct target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    // The view with id web_container must be a SwipeRefreshLayout, or binding throws.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
    barLeftView = view;
    // Debounced: further taps are dropped until the main thread re-enables clicks, so a burst of
    // taps runs onBack once.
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
    MyQrCodeAct target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSwipeLayout = null;

    // The listener holds the activity, so it is removed along with the fields.
    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
