/*
 * Fills brand list rows. setItem gets the row's view type from the base class and, for the header
 * type, writes the brand's pinyin into the header layout; other rows get the brand name and a
 * Picasso-loaded logo. The type comes straight from VehicleBrand.type, so the layouts map passed
 * in must hold a layout for every type value present.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.VehicleBrand;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Brand list with group headers mixed in. A row's view type is the brand's own type field.
 */
public class BrandAdapter extends ListAdapter<VehicleBrand> {

    public BrandAdapter(Context context, List<VehicleBrand> items,
                        Map<Integer, Integer> layouts) {
        super(context, items, layouts);
    }

    @Override
    protected void setItem(View view, VehicleBrand b, int position) {
        // view type 1 is a group header
        if (getItemViewType(position) == VehicleBrand.T_HEAD) {
            setHeadItem(view, b, position);
        } else {
            setViewItem(view, b, position);
        }
    }

    private void setHeadItem(View view, VehicleBrand b, int position) {
        TextView nameView = (TextView) getChildView(view, R.id.name);
        // A header shows the brand's pinyin. A null pinyin shows as empty text.
        String name = b.pinyin != null ? b.pinyin : "";
        nameView.setText(name);
    }

    private void setViewItem(View view, VehicleBrand b, int position) {
        TextView nameView = (TextView) getChildView(view, R.id.brand_name);
        ImageView logoView = (ImageView) getChildView(view, R.id.logo);
        // A null name shows as empty text rather than reaching setText as null.
        String name = b.name != null ? b.name : "";
        nameView.setText(name);
        // A null or empty logo URL skips the Picasso load.
        if (!TextUtils.isEmpty(b.logoUrl)) {
            // Picasso fetches the image off the main thread and sets it on logoView when it is
            // ready.
            Picasso.with(mContext).load(b.logoUrl).into(logoView);
        }
    }

    @Override
    protected int getItemViewType(int position, VehicleBrand b) {
        // The type value is passed through unchanged, so only type 1 gets header layout.
        return b.type;
    }
}
