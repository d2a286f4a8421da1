/*
 * Connects InsuranceWebActivity's view fields to the views in its layout and sends clicks on the
 * bar's left button to onBack; unbind undoes all of it. The one-argument constructor searches from
 * the window's decor view.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceWebActivity_ViewBinding implements Unbinder {
  private InsuranceWebActivity target;

  private View barLeftView;

  @UiThread
  public InsuranceWebActivity_ViewBinding(InsuranceWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InsuranceWebActivity_ViewBinding(final InsuranceWebActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the view is missing or has the wrong type, and the quoted
    // description is used in the error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "field 'mBarLeft' and method 'onBack'");
    target.mBarLeft = Utils.castView(view, R.id.bar_left, "field 'mBarLeft'", TextView.class);
    barLeftView = view;
    // The debouncing listener ignores a click that comes right after an accepted one, so a fast
    // double tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.pay_webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceWebActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBarLeft = null;
    target.mTitle = null;
    target.mSwipeLayout = null;
    target.mWebView = null;

    // Clearing the listener stops the button from keeping a reference back to the activity.
    barLeftView.setOnClickListener(null);
    barLeftView = null;
  }
}
