/*
 * Copies five views found under a row's source view into the fields of an
 * InsuranceChoiceAdapter.ViewHolder, then clears those fields again on unbind. The constructor
 * fills the holder; unbind can run only once for each binding.
 */
package com.cysarex.ichebao.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private InsuranceChoiceAdapter.ViewHolder target;

  @UiThread
  public InsuranceChoiceAdapter$ViewHolder_ViewBinding(InsuranceChoiceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source, and typed lookups also throw if the
    // view has the wrong class; the quoted text names the field in that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.feeChoice = Utils.findRequiredViewAsType(source, R.id.fee_choice, "field 'feeChoice'", TextView.class);
    target.feeCount = Utils.findRequiredViewAsType(source, R.id.fee_count, "field 'feeCount'", TextView.class);
    target.checked = Utils.findRequiredViewAsType(source, R.id.check_item, "field 'checked'", CheckBox.class);
    target.root = Utils.findRequiredView(source, R.id.list_root, "field 'root'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceChoiceAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.feeChoice = null;
    target.feeCount = null;
    target.checked = null;
    target.root = null;
  }
}
