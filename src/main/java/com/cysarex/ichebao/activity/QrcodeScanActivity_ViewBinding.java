/*
 * Connects a QrcodeScanActivity to its toolbar, title, back button and viewfinder, and attaches
 * debounced click listeners for the back and "my QR code" buttons. Views with listeners are kept
 * in this binder so unbind can detach them; unbind clears everything and throws if called a second
 * time.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.zxing.client.android.ViewfinderView;
import com.cysarex.ichebao.R;

public class QrcodeScanActivity_ViewBinding implements Unbinder {
  private QrcodeScanActivity target;

  private View barLeftView;
  private View myCodeView;

  @UiThread
  public QrcodeScanActivity_ViewBinding(QrcodeScanActivity target) {
    // The decor view is the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrcodeScanActivity_ViewBinding(final QrcodeScanActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleView'", TextView.class);
    // A single lookup feeds both the titleLeft field and the onBack listener.
    view = Utils.findRequiredView(source, R.id.bar_left, "field 'titleLeft' and method 'onBack'");
    target.titleLeft = Utils.castView(view, R.id.bar_left, "field 'titleLeft'", TextView.class);
    barLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.finderView = Utils.findRequiredViewAsType(source, R.id.viewfinder_view, "field 'finderView'", ViewfinderView.class);
    // btn_my_qrcode gets only a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_my_qrcode, "method 'onMyCode'");
    myCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QrcodeScanActivity target = this.target;
    // target is cleared before any other work, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.titleLeft = null;
    target.finderView = null;

    // Detaching listeners stops the views from holding the activity through the captured target.
    barLeftView.setOnClickListener(null);
    barLeftView = null;
    myCodeView.setOnClickListener(null);
    myCodeView = null;
  }
}
