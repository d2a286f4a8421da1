/*
 * Shows the models of one series, one item_vehicle_model row each, starting from an empty list
 * that setData replaces.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.VehicleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Models of one series, a row each showing the sale name and year, e.g. "1.6L 自动 2016款".
 */
public class VehicleModelAdapter extends ListAdapter<VehicleModel> {

    public VehicleModelAdapter(Context context) {
        super(context, new ArrayList<VehicleModel>(), R.layout.item_vehicle_model);
    }

    public void setData(List<VehicleModel> list) {
        refresh(list);
    }

    /**
     * A row shows only the text from getModelName.
     */
    @Override
    protected void setItem(View view, VehicleModel item, int position) {
        ((TextView) getChildView(view, R.id.model_name)).setText(item.getModelName());
    }
}
