/*
 * Connects an InsuranceStep4Fragment to its layout, including the header added to its list. Nine
 * views are stored into the fragment's fields, and a click on the re-choose label calls
 * onReChoice. unbind nulls those fields, detaches the listener and may run only once.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceStep4Fragment_ViewBinding implements Unbinder {
  private InsuranceStep4Fragment target;

  /**
   * Held only so unbind can remove this view's click listener.
   */
  private View view7f090274;

  @UiThread
  public InsuranceStep4Fragment_ViewBinding(final InsuranceStep4Fragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.feeTv = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'feeTv'", TextView.class);
    target.plateTv = Utils.findRequiredViewAsType(source, R.id.tv_plate, "field 'plateTv'", TextView.class);
    target.jqxNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'jqxNameTv'", TextView.class);
    target.jqxFeeTv = Utils.findRequiredViewAsType(source, R.id.tv_fee_count, "field 'jqxFeeTv'", TextView.class);
    // Kept as a plain View, so no cast is made; the fragment only changes its visibility.
    target.jqxLayout = Utils.findRequiredView(source, R.id.order_layout_root, "field 'jqxLayout'");
    target.headerNameTv = Utils.findRequiredViewAsType(source, R.id.tv_header_name, "field 'headerNameTv'", TextView.class);
    target.headerChoiceTv = Utils.findRequiredViewAsType(source, R.id.tv_header_choice, "field 'headerChoiceTv'", TextView.class);
    target.headerPriceTv = Utils.findRequiredViewAsType(source, R.id.tv_header_price, "field 'headerPriceTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_re_choice, "method 'onReChoice'");
    view7f090274 = view;
    // Debounced so a double tap calls onReChoice once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReChoice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceStep4Fragment target = this.target;
    // A second unbind throws here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.feeTv = null;
    target.plateTv = null;
    target.jqxNameTv = null;
    target.jqxFeeTv = null;
    target.jqxLayout = null;
    target.headerNameTv = null;
    target.headerChoiceTv = null;
    target.headerPriceTv = null;

    // Detaching the listener releases its captured fragment reference.
    view7f090274.setOnClickListener(null);
    view7f090274 = null;
  }
}
