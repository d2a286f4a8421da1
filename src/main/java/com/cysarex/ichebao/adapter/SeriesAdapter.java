/*
 * Lists a brand's series in two kinds of row chosen by VehicleSeries.category. Type 1 rows use
 * item_series_factory and show the factory; type 0 rows use item_series and show the series name.
 * It starts empty, and setDataList replaces the data.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.VehicleSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Series of one brand: factory header rows (category) followed by that factory's series rows.
 */
public class SeriesAdapter extends ListAdapter<VehicleSeries> {

    public SeriesAdapter(Context context) {
        super(context, new ArrayList<VehicleSeries>(), layouts());
    }

    private static Map<Integer, Integer> layouts() {
        // Keys 0 and 1 match the values getItemViewType returns, so the view type count is 2.
        Map<Integer, Integer> layouts = new HashMap<>();
        layouts.put(0, R.layout.item_series);
        layouts.put(1, R.layout.item_series_factory);
        return layouts;
    }

    public void setDataList(List<VehicleSeries> list) {
        refresh(list);
    }

    @Override
    protected int getItemViewType(int position, VehicleSeries item) {
        return item.category ? 1 : 0;
    }

    @Override
    protected void setItem(View view, VehicleSeries item, int position) {
        // This branch follows the same flag as getItemViewType, so the row view always contains
        // the id looked up.
        if (item.category) {
            ((TextView) getChildView(view, R.id.factory)).setText(item.factory);
        } else {
            ((TextView) getChildView(view, R.id.name)).setText(item.name);
        }
    }
}
