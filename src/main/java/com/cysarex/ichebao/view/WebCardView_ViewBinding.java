/*
 * Binds a WebCardView's web view, loading bar and error text from a source view by id, and sends
 * clicks on the error text to the card's clickError. unbind undoes this by clearing the target's
 * fields and the click listener. It may be called only once for each binding.
 */
package com.cysarex.ichebao.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class WebCardView_ViewBinding implements Unbinder {
  private WebCardView target;

  /**
   * Keeps the error view so that unbind can detach its listener after the target's errorTv field
   * is cleared.
   */
  private View view2131296854;

  @UiThread
  public WebCardView_ViewBinding(final WebCardView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress_bar, "field 'loadingProgressBar'", com.cysarex.ichebao.view.LoadingProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_error, "field 'errorTv' and method 'clickError'");
    target.errorTv = Utils.castView(view, R.id.tv_error, "field 'errorTv'", TextView.class);
    view2131296854 = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so clickError is not
    // run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickError();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebCardView target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.loadingProgressBar = null;
    target.errorTv = null;

    view2131296854.setOnClickListener(null);
    view2131296854 = null;
  }
}
