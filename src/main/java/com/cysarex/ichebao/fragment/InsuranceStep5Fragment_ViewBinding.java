/*
 * Connects the views of InsuranceStep5Fragment's inflated layout to the fragment's fields and
 * routes their events to its handler methods. The constructor looks up each id in source and
 * stores on the fragment its text fields, edit fields, three section layouts and four switches. It
 * attaches checked-change listeners to three of the switches and click listeners to five rows.
 * Views that carry a listener are also kept in this class's own fields, because the rows have no
 * field on the fragment and unbind needs each view to detach its listener. unbind may be called
 * only once, and after it the fragment's view fields are null.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceStep5Fragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private InsuranceStep5Fragment target;

  /**
   * Each of these eight holds a view only so unbind can remove the listener set on it; nothing
   * else reads them.
   */
  private View receiverSwitchView;
  private View applicantSwitchView;
  private View insuredSwitchView;
  private View insuranceClauseView;
  private View specialPromissView;
  private View insuranceDeclareView;
  private View floatAnnounceView;
  private View bizDirectionView;

  /**
   * source must be the root that contains every id looked up below. Each required lookup throws if
   * its id is absent, so a layout missing any of these views fails here rather than later inside
   * the fragment.
   */
  @UiThread
  public InsuranceStep5Fragment_ViewBinding(final InsuranceStep5Fragment target, View source) {
    this.target = target;

    View view;
    // The quoted string names the fragment member and is used only in the exception message when
    // the view is missing or has the wrong type.
    target.ownerNameTv = Utils.findRequiredViewAsType(source, R.id.tv_owner_name, "field 'ownerNameTv'", TextView.class);
    target.ownerIdTv = Utils.findRequiredViewAsType(source, R.id.tv_owner_id, "field 'ownerIdTv'", TextView.class);
    target.ownerMobileTv = Utils.findRequiredViewAsType(source, R.id.tv_owner_mobile, "field 'ownerMobileTv'", TextView.class);
    target.ownerEmailEt = Utils.findRequiredViewAsType(source, R.id.et_owner_email, "field 'ownerEmailEt'", EditText.class);
    // The section layouts are bound as plain View, with no widget type checked.
    target.receiverLayout = Utils.findRequiredView(source, R.id.receiver_layout, "field 'receiverLayout'");
    // One lookup serves both the field and the listener, so the message names both; castView then
    // checks that the same view is a Switch.
    view = Utils.findRequiredView(source, R.id.switch_receiver, "field 'receiverSwitch' and method 'onReceiverSwitchChanged'");
    target.receiverSwitch = Utils.castView(view, R.id.switch_receiver, "field 'receiverSwitch'", Switch.class);
    receiverSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1
          ) {
            // Only the new checked state is passed on, since each switch has its own listener and
            // handler.
            target.onReceiverSwitchChanged(p1);
          }
        });
    target.receiverNameEt = Utils.findRequiredViewAsType(source, R.id.et_receiver_name, "field 'receiverNameEt'", EditText.class);
    target.receiverIdEt = Utils.findRequiredViewAsType(source, R.id.et_receiver_id, "field 'receiverIdEt'", EditText.class);
    target.receiverMobileEt = Utils.findRequiredViewAsType(source, R.id.et_receiver_mobile, "field 'receiverMobileEt'", EditText.class);
    target.receiverEmailEt = Utils.findRequiredViewAsType(source, R.id.et_receiver_email, "field 'receiverEmailEt'", EditText.class);
    target.receiverAddressEt = Utils.findRequiredViewAsType(source, R.id.et_receiver_address, "field 'receiverAddressEt'", EditText.class);
    target.applicantLayout = Utils.findRequiredView(source, R.id.applicant_layout, "field 'applicantLayout'");
    view = Utils.findRequiredView(source, R.id.switch_applicant, "field 'applicantSwitch' and method 'applicantSwitchChanged'");
    target.applicantSwitch = Utils.castView(view, R.id.switch_applicant, "field 'applicantSwitch'", Switch.class);
    applicantSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1
          ) {
            target.applicantSwitchChanged(p1);
          }
        });
    target.applicantNameEt = Utils.findRequiredViewAsType(source, R.id.et_applicant_name, "field 'applicantNameEt'", EditText.class);
    target.applicantIdEt = Utils.findRequiredViewAsType(source, R.id.et_applicant_id, "field 'applicantIdEt'", EditText.class);
    target.applicantMobileEt = Utils.findRequiredViewAsType(source, R.id.et_applicant_mobile, "field 'applicantMobileEt'", EditText.class);
    target.applicantEmailEt = Utils.findRequiredViewAsType(source, R.id.et_applicant_email, "field 'applicantEmailEt'", EditText.class);
    target.insuredLayout = Utils.findRequiredView(source, R.id.insured_layout, "field 'insuredLayout'");
    view = Utils.findRequiredView(source, R.id.switch_insured, "field 'insuredSwitch' and method 'insuredSwitchChanged'");
    target.insuredSwitch = Utils.castView(view, R.id.switch_insured, "field 'insuredSwitch'", Switch.class);
    insuredSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1
          ) {
            target.insuredSwitchChanged(p1);
          }
        });
    target.insuredNameEt = Utils.findRequiredViewAsType(source, R.id.et_insured_name, "field 'insuredNameEt'", EditText.class);
    target.insuredIdEt = Utils.findRequiredViewAsType(source, R.id.et_insured_id, "field 'insuredIdEt'", EditText.class);
    target.insuredMobileEt = Utils.findRequiredViewAsType(source, R.id.et_insured_mobile, "field 'insuredMobileEt'", EditText.class);
    target.insuredEmailEt = Utils.findRequiredViewAsType(source, R.id.et_insured_email, "field 'insuredEmailEt'", EditText.class);
    // agreementSwitch gets no listener here, so the fragment can only read its state, and unbind
    // just clears the field.
    target.agreementSwitch = Utils.findRequiredViewAsType(source, R.id.switch_agreement, "field 'agreementSwitch'", Switch.class);
    // The five rows are bound only for clicks and have no field on the fragment, so the stored
    // view is the only reference kept to each.
    view = Utils.findRequiredView(source, R.id.line_insurance_clause, "method 'onInsuranceClause'");
    insuranceClauseView = view;
    // DebouncingOnClickListener calls doClick in place of onClick and filters rapid repeat clicks,
    // so a quick double tap does not invoke the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceClause();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_special_promises, "method 'onSpecialPromiss'");
    specialPromissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpecialPromiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_insure_declare, "method 'onInsuranceDeclare'");
    insuranceDeclareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceDeclare();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_float_announce, "method 'onFloatAnnounce'");
    floatAnnounceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFloatAnnounce();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_auto_biz_directions, "method 'onBizDirection'");
    bizDirectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBizDirection();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and cleared before anything else, so a second call sees null
    // and throws instead of clearing an already released fragment.
    InsuranceStep5Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these drops the fragment's references to the view tree; any later use of them by
    // the fragment throws a NullPointerException.
    target.ownerNameTv = null;
    target.ownerIdTv = null;
    target.ownerMobileTv = null;
    target.ownerEmailEt = null;
    target.receiverLayout = null;
    target.receiverSwitch = null;
    target.receiverNameEt = null;
    target.receiverIdEt = null;
    target.receiverMobileEt = null;
    target.receiverEmailEt = null;
    target.receiverAddressEt = null;
    target.applicantLayout = null;
    target.applicantSwitch = null;
    target.applicantNameEt = null;
    target.applicantIdEt = null;
    target.applicantMobileEt = null;
    target.applicantEmailEt = null;
    target.insuredLayout = null;
    target.insuredSwitch = null;
    target.insuredNameEt = null;
    target.insuredIdEt = null;
    target.insuredMobileEt = null;
    target.insuredEmailEt = null;
    target.agreementSwitch = null;

    ((CompoundButton) receiverSwitchView).setOnCheckedChangeListener(null);
    // Each switch loses its listener before the stored reference is dropped, so a state change
    // after unbind no longer calls into the fragment.
    receiverSwitchView = null;
    ((CompoundButton) applicantSwitchView).setOnCheckedChangeListener(null);
    applicantSwitchView = null;
    ((CompoundButton) insuredSwitchView).setOnCheckedChangeListener(null);
    insuredSwitchView = null;
    // The same holds for the five rows; a null click listener removes the debouncing wrapper set
    // in the constructor.
    insuranceClauseView.setOnClickListener(null);
    insuranceClauseView = null;
    specialPromissView.setOnClickListener(null);
    specialPromissView = null;
    insuranceDeclareView.setOnClickListener(null);
    insuranceDeclareView = null;
    floatAnnounceView.setOnClickListener(null);
    floatAnnounceView = null;
    bizDirectionView.setOnClickListener(null);
    bizDirectionView = null;
  }
}
