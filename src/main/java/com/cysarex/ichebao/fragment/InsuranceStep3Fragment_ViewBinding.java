/*
 * Connects an InsuranceStep3Fragment to its inflated layout. Twelve views are assigned to the
 * fragment's fields. Click listeners on the jqx date row, the syx date row and the price button
 * call the fragment's package-private handlers. unbind nulls those fields, detaches the three
 * listeners and may run only once.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceStep3Fragment_ViewBinding implements Unbinder {
  private InsuranceStep3Fragment target;

  /**
   * Held only so unbind can remove this view's click listener; the next two fields do the same for
   * their rows.
   */
  private View view7f090112;

  private View view7f09020d;

  private View view7f09019f;

  @UiThread
  public InsuranceStep3Fragment_ViewBinding(final InsuranceStep3Fragment target, View source) {
    this.target = target;

    View view;
    target.totalFeeTv = Utils.findRequiredViewAsType(source, R.id.tv_total_fee, "field 'totalFeeTv'", TextView.class);
    target.jqxValidDateTv = Utils.findRequiredViewAsType(source, R.id.tv_jqx_valid_date, "field 'jqxValidDateTv'", TextView.class);
    target.syxValidDateTv = Utils.findRequiredViewAsType(source, R.id.tv_syx_valid_date, "field 'syxValidDateTv'", TextView.class);
    // The jqx row reuses generic item ids such as tv_name and cb_item, so the fragment's field
    // names differ from the ids.
    target.jqxNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'jqxNameTv'", TextView.class);
    target.jqxChoiceTv = Utils.findRequiredViewAsType(source, R.id.tv_fee_choice, "field 'jqxChoiceTv'", TextView.class);
    target.jqxCb = Utils.findRequiredViewAsType(source, R.id.cb_item, "field 'jqxCb'", CheckBox.class);
    target.jqxFeeTv = Utils.findRequiredViewAsType(source, R.id.tv_fee_count, "field 'jqxFeeTv'", TextView.class);
    target.treeRoot = Utils.findRequiredViewAsType(source, R.id.tree_root, "field 'treeRoot'", ViewGroup.class);
    target.headerNameTv = Utils.findRequiredViewAsType(source, R.id.tv_header_name, "field 'headerNameTv'", TextView.class);
    target.headerChoiceTv = Utils.findRequiredViewAsType(source, R.id.tv_header_choice, "field 'headerChoiceTv'", TextView.class);
    target.headerPriceTv = Utils.findRequiredViewAsType(source, R.id.tv_header_price, "field 'headerPriceTv'", TextView.class);
    target.headerCheckTv = Utils.findRequiredViewAsType(source, R.id.tv_header_check, "field 'headerCheckTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.jqx_layout, "method 'onJqxLayout'");
    view7f090112 = view;
    // Debounced so a fast double tap does not open two date dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJqxLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.syx_layout, "method 'onSyxLayout'");
    view7f09020d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyxLayout();
      }
    });
    // Calls the no-argument queryPrice, which queries without confirm, so the page does not
    // advance from this button.
    view = Utils.findRequiredView(source, R.id.query_price, "method 'queryPrice'");
    view7f09019f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryPrice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceStep3Fragment target = this.target;
    // Guards against a second unbind; target is cleared first so a later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalFeeTv = null;
    target.jqxValidDateTv = null;
    target.syxValidDateTv = null;
    target.jqxNameTv = null;
    target.jqxChoiceTv = null;
    target.jqxCb = null;
    target.jqxFeeTv = null;
    target.treeRoot = null;
    target.headerNameTv = null;
    target.headerChoiceTv = null;
    target.headerPriceTv = null;
    target.headerCheckTv = null;

    // Removing the listeners drops the captured fragment reference held by each anonymous
    // listener.
    view7f090112.setOnClickListener(null);
    view7f090112 = null;
    view7f09020d.setOnClickListener(null);
    view7f09020d = null;
    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
  }
}
