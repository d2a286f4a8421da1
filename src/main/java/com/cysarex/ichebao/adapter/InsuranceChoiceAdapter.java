/*
 * Shows a list of insurance items, one row each with name, choice, price and a checkbox. setData
 * supplies both the items and the tree before rows are drawn. Ticking a box writes the state back
 * into the item, reports it to the tree by the item's code, and rebinds every row. Rows are
 * recycled through a view tag holding a ViewHolder, so each bind resets all row fields.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.InsuranceItem;
import com.cysarex.ichebao.model.InsuranceTree;

import java.util.List;

public class InsuranceChoiceAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<InsuranceItem> items;
    /**
     * Label added on a second line under the names of non-deductible items, read once from
     * resources.
     */
    String nonDeductible;
    /**
     * Receives each checkbox change; supplied through setData, which must come before any row is
     * clicked.
     */
    InsuranceTree mTree;

    public InsuranceChoiceAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nonDeductible = mContext.getString(R.string.non_deductible);
    }

    public void setData(List<InsuranceItem> data, InsuranceTree tree) {
        items = data;
        mTree = tree;
        // Redraws the list from the new data; a null list shows zero rows.
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public InsuranceItem getItem(int position) {
        // A null item is only reachable by calling this directly, since getCount gives 0 for a
        // null list and the list never asks for rows then.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            // A recycled row already carries its holder as a tag, so no new view lookups are
            // needed.
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.insurance_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        final InsuranceItem item = getItem(position);
        if(item.nonDeductible){
            String nameString = item.getName();
            // Name and label share one text, split by a newline, so the colour spans start one
            // past the name's end. Example: name "ABC" and a 4-character label give a span from 4
            // to 8.
            SpannableStringBuilder builder = new SpannableStringBuilder(nameString + "\n" + nonDeductible);
            BackgroundColorSpan bg = new BackgroundColorSpan(Color.parseColor("#ff7700"));
            ForegroundColorSpan fg = new ForegroundColorSpan(Color.parseColor("#eeeeee"));
            builder.setSpan(bg, nameString.length() + 1, nameString.length() + 1 + nonDeductible.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(fg, nameString.length() + 1, nameString.length() + 1 + nonDeductible.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.name.setText(builder);
        }else {
            holder.name.setText(item.getName());
        }
        holder.feeChoice.setText(item.getChoice());
        if (item.isMultiChoice()) {
            // Set in both branches, so a recycled row never keeps the previous item's arrow.
            holder.feeChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down_black, 0);
        } else {
            holder.feeChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_transparent, 0);
        }
        holder.feeCount.setText(item.getPrice());
        holder.checked.setChecked(item.isChecked);
        // A new listener is attached on each bind, so a recycled checkbox always writes to the
        // item now shown.
        holder.checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isChecked = holder.checked.isChecked();
                mTree.setCheckable(item.code,  item.isChecked);
                // Rebinds all rows so they show any state that setCheckable changed.
                refresh();
            }
        });
        return view;
    }

    public class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.fee_choice)
        TextView feeChoice;
        @BindView(R.id.fee_count)
        TextView feeCount;
        @BindView(R.id.check_item)
        CheckBox checked;
        @BindView(R.id.list_root)
        View root;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
