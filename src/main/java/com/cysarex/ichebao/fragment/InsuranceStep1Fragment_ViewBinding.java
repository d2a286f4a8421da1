/*
 * Connects the step-one fragment to its layout: the constructor finds each required view by id,
 * stores it in the fragment's fields, and forwards the checkbox change and two clicks to the
 * fragment's handlers. unbind reverses all of this. The three view fields keep the views that
 * carry listeners so unbind can detach them.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceStep1Fragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind then throws.
   */
  private InsuranceStep1Fragment target;

  private View view2131296353;

  private View view2131296554;

  private View view2131296878;

  @UiThread
  public InsuranceStep1Fragment_ViewBinding(final InsuranceStep1Fragment target, View source) {
    this.target = target;

    View view;
    target.cityTv = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'cityTv'", TextView.class);
    target.plateEt = Utils.findRequiredViewAsType(source, R.id.et_plate, "field 'plateEt'", EditText.class);
    target.ownerEt = Utils.findRequiredViewAsType(source, R.id.et_owner, "field 'ownerEt'", EditText.class);
    // One lookup serves both the checkbox field and its change listener.
    view = Utils.findRequiredView(source, R.id.cb_newbie, "field 'newbieCb' and method 'onNewBieChanged'");
    target.newbieCb = Utils.castView(view, R.id.cb_newbie, "field 'newbieCb'", CheckBox.class);
    view2131296353 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onNewBieChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_province, "field 'provinceTv' and method 'onPlateProvinceClicked'");
    target.provinceTv = Utils.castView(view, R.id.tv_province, "field 'provinceTv'", TextView.class);
    view2131296878 = view;
    // The debouncing listener collapses rapid repeated clicks, so a double tap opens one province
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlateProvinceClicked();
      }
    });
    target.plateLayout = Utils.findRequiredView(source, R.id.layout_plate, "field 'plateLayout'");
    // The city row is bound only for its click handler and has no fragment field.
    view = Utils.findRequiredView(source, R.id.line_city, "method 'onCityClicked'");
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCityClicked();
      }
    });
  }

  /**
   * Nulls the fragment's view fields and removes the listeners so the views no longer point back
   * to the fragment; allowed only once.
   */
  @Override
  @CallSuper
  public void unbind() {
    InsuranceStep1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cityTv = null;
    target.plateEt = null;
    target.ownerEt = null;
    target.newbieCb = null;
    target.provinceTv = null;
    target.plateLayout = null;

    ((CompoundButton) view2131296353).setOnCheckedChangeListener(null);
    view2131296353 = null;
    view2131296878.setOnClickListener(null);
    view2131296878 = null;
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
  }
}
