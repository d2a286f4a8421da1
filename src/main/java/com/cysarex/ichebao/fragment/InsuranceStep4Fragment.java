/*
 * Shows the fourth, read-only step of the insurance wizard: the selected coverage items in a list,
 * the total fee, an optional jqx fee row and the plate. Everything comes from the shared
 * InsuranceForm through autoFill; saveForm stores nothing because nothing here can be edited.
 * onCreateView adds the header, binds views, sets up the adapter and then fills, and autoFill
 * depends on that order.
 */
package com.cysarex.ichebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.InsuranceItem;
import com.cysarex.ichebao.model.InsuranceTree;
import com.cysarex.ichebao.utils.UIFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class InsuranceStep4Fragment extends BaseInsuranceFragment {

    @BindView(R.id.tv_fee)
    TextView feeTv;
    @BindView(R.id.tv_plate)
    TextView plateTv;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Replaced in autoFill by the tree's selected items; the adapter is then refreshed with the
     * new list.
     */
    List<InsuranceItem> dataList;
    ListAdapter<InsuranceItem> adapter;
    @BindView(R.id.tv_name)
    TextView jqxNameTv;
    @BindView(R.id.tv_fee_count)
    TextView jqxFeeTv;
    @BindView(R.id.order_layout_root)
    View jqxLayout;
    @BindView(R.id.tv_header_name)
    TextView headerNameTv;
    @BindView(R.id.tv_header_choice)
    TextView headerChoiceTv;
    @BindView(R.id.tv_header_price)
    TextView headerPriceTv;

    @OnClick(R.id.tv_re_choice)
    void onReChoice(){
        getInsuranceActivity().toLastPage();
    }

    /**
     * Empty on purpose: the page has no inputs to keep.
     */
    @Override
    public void saveForm() {

    }

    @Override
    public void onLastPageClicked() {
        getInsuranceActivity().toLastPage();
    }

    @Override
    public void onNextPageClicked() {
        getInsuranceActivity().toNextPage();
    }

    @Override
    public void autoFill() {
        InsuranceForm form = getForm();
        // The jqx row starts hidden and is shown only when the price response has a jqx fee and
        // the jqx box was ticked.
        jqxLayout.setVisibility(View.GONE);
        // Rebuilt from the items that the previous step's saveForm stored, so the list shows that
        // saved selection; this requires form.insuranceChoice to be non-null.
        form.tree = new InsuranceTree(getActivity(), form.insuranceChoice.items);
        dataList = form.tree.getAllSelectItems();
        // A null list leaves the adapter's current rows in place.
        if (dataList != null)
            adapter.refresh(dataList);
        // Without a price response, the fee labels keep their layout text.
        if (form.insurancePriceResp != null) {
            feeTv.setText(form.insurancePriceResp.total != null ? UIFormatUtil.getRMB(form.insurancePriceResp.total) : "");
            Double jqxFee = form.insurancePriceResp.getJqxTotalWithTax();
            if (jqxFee != null && form.isJqxChecked) {
                jqxLayout.setVisibility(View.VISIBLE);
                jqxNameTv.setText(R.string.jqx_name);
                jqxFeeTv.setText(UIFormatUtil.getRMB(jqxFee));
            }
        }
        // An empty or null plate shows a fixed placeholder label instead.
        plateTv.setText(TextUtils.isEmpty(form.plate) ? "未上牌" : form.plate);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insurance_step_4, container, false);
        // Inflated with no parent and added to the list before binding, so the bind lookups for
        // the header views can find them through the ListView.
        View headerView = inflater.inflate(R.layout.header_order_info, null);
        // A local that shadows the listView field; the field is assigned by ButterKnife.bind just
        // after.
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.addHeaderView(headerView);
        ButterKnife.bind(this, rootView);
        // initListView needs the bound listView, and autoFill needs the adapter it creates.
        initListView();
        setHeaderBold();
        autoFill();
        return rootView;
    }

    private void initListView() {
        dataList = new ArrayList<>();
        // Each row shows an item's name, choice and price text.
        adapter = new ListAdapter<InsuranceItem>(getActivity(), dataList, R.layout.item_insurance_order) {
            @Override
            protected void setItem(View view, InsuranceItem item, int position) {
                TextView nameTv = (TextView) getChildView(view, R.id.tv_name);
                TextView choiceTv = (TextView) getChildView(view, R.id.tv_fee_choice);
                TextView priceTv = (TextView) getChildView(view, R.id.tv_fee_count);
                nameTv.setText(item.getName());
                choiceTv.setText(item.getChoice());
                priceTv.setText(item.getPrice());
            }
        };
        listView.setAdapter(adapter);
    }

    private void setHeaderBold() {
        headerNameTv.getPaint().setFakeBoldText(true);
        headerChoiceTv.getPaint().setFakeBoldText(true);
        headerPriceTv.getPaint().setFakeBoldText(true);
    }

    @Override
    public String getTitle() {
        return "保单信息";
    }
}
