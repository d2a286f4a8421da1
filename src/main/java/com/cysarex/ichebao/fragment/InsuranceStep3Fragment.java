/*
 * Drives the third step of the insurance wizard: choosing effective dates for the jqx and syx
 * coverages, toggling jqx, editing a tree of coverage items and asking the server for a price. All
 * state shared between steps lives in the InsuranceForm from getForm(): autoFill copies it into
 * the views when the view is created, and saveForm writes it back. queryPrice builds a query from
 * the form's flowId, the tree's selected items and the date label texts, then shows the returned
 * prices. The next-page button saves first and queries with confirm set, so the page only advances
 * after a price arrives.
 */
package com.cysarex.ichebao.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.InsurancePriceQuery;
import com.cysarex.ichebao.model.InsurancePriceResp;
import com.cysarex.ichebao.model.InsuranceTree;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.DateTimeUtil;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.Calendar;

import rx.Subscriber;

public class InsuranceStep3Fragment extends BaseInsuranceFragment {

    @BindView(R.id.tv_total_fee)
    TextView totalFeeTv;
    @BindView(R.id.tv_jqx_valid_date)
    TextView jqxValidDateTv;
    @BindView(R.id.tv_syx_valid_date)
    TextView syxValidDateTv;
    @BindView(R.id.tv_name)
    TextView jqxNameTv;
    @BindView(R.id.tv_fee_choice)
    TextView jqxChoiceTv;
    @BindView(R.id.cb_item)
    CheckBox jqxCb;
    @BindView(R.id.tv_fee_count)
    TextView jqxFeeTv;
    @BindView(R.id.tree_root)
    ViewGroup treeRoot;
    /**
     * Not bound by ButterKnife; created in onCreateView and given its root in autoFill.
     */
    AndroidTreeView atv;
    @BindView(R.id.tv_header_name)
    TextView headerNameTv;
    @BindView(R.id.tv_header_choice)
    TextView headerChoiceTv;
    @BindView(R.id.tv_header_price)
    TextView headerPriceTv;
    @BindView(R.id.tv_header_check)
    TextView headerCheckTv;
    /**
     * Start at the current time; autoFill may swap these for the form's own Calendar objects,
     * after which picker changes write straight into the form.
     */
    Calendar jqxDate = Calendar.getInstance();
    Calendar syxDate = Calendar.getInstance();

    @OnClick(R.id.jqx_layout)
    void onJqxLayout() {
        // The dialog opens on the date currently held; Calendar months are 0-based, as
        // DatePickerDialog expects, so they pass through unchanged.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                jqxDate.set(Calendar.YEAR, year);
                jqxDate.set(Calendar.MONTH, month);
                jqxDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The label text, not the Calendar, is what queryPrice sends, so it must be
                // updated here.
                jqxValidDateTv.setText(DateTimeUtil.getDate(jqxDate.getTime(), "yyyy-MM-dd"));
            }
        }, jqxDate.get(Calendar.YEAR), jqxDate.get(Calendar.MONTH), jqxDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.syx_layout)
    void onSyxLayout() {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                syxDate.set(Calendar.YEAR, year);
                syxDate.set(Calendar.MONTH, month);
                syxDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                syxValidDateTv.setText(DateTimeUtil.getDate(syxDate.getTime(), "yyyy-MM-dd"));
            }
        }, syxDate.get(Calendar.YEAR), syxDate.get(Calendar.MONTH), syxDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.query_price)
    void queryPrice() {
        // Query from the button: prices are refreshed but the page never advances.
        queryPrice(false);
    }

    @Override
    public void onLastPageClicked() {
        getInsuranceActivity().toLastPage();
    }

    @Override
    public void onNextPageClicked() {
        // Saving first means the form holds the current checkbox, tree items and dates; moving on
        // happens later, in the response handler.
        saveForm();
        queryPrice(true);
    }

    @Override
    public void saveForm() {
        InsuranceForm form = getForm();
        // Requires form.insuranceChoice and form.tree to be set; autoFill builds the tree only
        // when insuranceChoice is non-null.
        form.insuranceChoice.items = form.tree.getAllItems();
        form.isJqxChecked = jqxCb.isChecked();
        // Stores the formatted label text, not a number; autoFill writes it back as is.
        form.totalFee = totalFeeTv.getText().toString();
        // The Calendar objects are shared by reference, so later picker changes also change the
        // form.
        form.jqxDate = jqxDate;
        form.syxDate = syxDate;
    }

    @Override
    public void autoFill() {
        InsuranceForm form = getForm();
        jqxCb.setChecked(form.isJqxChecked);
        totalFeeTv.setText(TextUtils.isEmpty(form.totalFee) ? "" : form.totalFee);
        // Restored dates are shown at once, since queryPrice sends the label text.
        if (form.jqxDate != null) {
            jqxDate = form.jqxDate;
            jqxValidDateTv.setText(DateTimeUtil.getDate(jqxDate.getTime(), "yyyy-MM-dd"));
        }
        if (form.syxDate != null) {
            syxDate = form.syxDate;
            syxValidDateTv.setText(DateTimeUtil.getDate(syxDate.getTime(), "yyyy-MM-dd"));
        }

        // Rebuilds the tree from the saved items; removeAllViews stops a repeated autoFill from
        // stacking a second tree view under treeRoot.
        if (form.insuranceChoice != null) {
            form.tree = new InsuranceTree(getActivity(), form.insuranceChoice.items);
            atv.setRoot(form.tree.getRoot());
            treeRoot.removeAllViews();
            treeRoot.addView(atv.getView());
            // Applied after the form dates above, so a non-null effective date from
            // insuranceChoice wins; setTime writes into a Calendar that may be the form's own.
            if (form.insuranceChoice.jqxEffectiveDate != null) {
                jqxDate.setTime(form.insuranceChoice.jqxEffectiveDate);
                jqxValidDateTv.setText(DateTimeUtil.getDate(jqxDate.getTime(), "yyyy-MM-dd"));
            }
            if (form.insuranceChoice.syxEffectiveDate != null) {
                syxDate.setTime(form.insuranceChoice.syxEffectiveDate);
                syxValidDateTv.setText(DateTimeUtil.getDate(syxDate.getTime(), "yyyy-MM-dd"));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insurance_step_3, container, false);
        ButterKnife.bind(this, rootView);
        // Must exist before autoFill runs, because autoFill sets its root.
        atv = new AndroidTreeView(getActivity(), TreeNode.root());
        setHeaderBold();
        jqxNameTv.setText(R.string.jqx_name);
        // INVISIBLE rather than GONE keeps the column's space in the reused jqx row.
        jqxChoiceTv.setVisibility(View.INVISIBLE);
        autoFill();
        return rootView;
    }

    private void setHeaderBold() {
        headerNameTv.getPaint().setFakeBoldText(true);
        headerChoiceTv.getPaint().setFakeBoldText(true);
        headerPriceTv.getPaint().setFakeBoldText(true);
        headerCheckTv.getPaint().setFakeBoldText(true);
    }

    /**
     * confirm decides whether a successful response moves to the next page; a false value only
     * refreshes the prices.
     */
    private void queryPrice(boolean confirm) {
        final InsuranceForm form = getForm();
        Subscriber<KyxHttpResult<InsurancePriceResp>> subscriber = new Subscriber<KyxHttpResult<InsurancePriceResp>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(KyxHttpResult<InsurancePriceResp> kyxHttpResult) {
                showLoading(false);
                // A null result or null data just hides the loading indicator: no tip is shown, no
                // prices change and the page does not move.
                if (kyxHttpResult != null && kyxHttpResult.data != null) {
                    InsurancePriceResp resp = kyxHttpResult.data;
                    // The tree takes the per-coverage prices; the jqx fee and total go to their
                    // labels, and a null total clears the label.
                    form.tree.updatePrice(kyxHttpResult.data.coverageList);
                    jqxFeeTv.setText(UIFormatUtil.getRMB(resp.getJqxTotalWithTax()));
                    totalFeeTv.setText(resp.total != null ? UIFormatUtil.getRMB(resp.total) : "");
                    // Kept on the form so the next step can show the fees without asking again.
                    form.insurancePriceResp = resp;
                    if (confirm)
                        getInsuranceActivity().toNextPage();
                }
            }
        };
        InsurancePriceQuery query = new InsurancePriceQuery();
        query.flowId = form.insuranceChoice.flowId;
        query.coverages = form.tree.getAllSelectItems();
        // Dates go out as the labels' yyyy-MM-dd text, so an unset label sends whatever text it
        // holds; the jqx date is sent only while its checkbox is ticked.
        query.syxEffectDate = syxValidDateTv.getText().toString();
        if (jqxCb.isChecked())
            query.jqxEffectDate = jqxValidDateTv.getText().toString();
        // Both onError and onNext hide the loading indicator again; onCompleted does nothing.
        showLoading(true);
        InsuranceServer.getInstance().queryPrice(subscriber, query);
    }

    @Override
    public String getTitle() {
        return "定制方案";
    }
}
