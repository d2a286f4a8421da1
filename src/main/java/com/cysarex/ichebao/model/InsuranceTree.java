/*
 * Builds a browsable tree from a flat coverage list by linking each item to its parent code, and
 * renders every item as a row with a checkbox, an amount picker and a price. Check state is kept
 * in each item's isChecked flag. Ticking a row also ticks its ancestors, and unticking clears its
 * descendants. Callers read selections through the pre-order walks behind getAllSelectItems and
 * getAllItems. They push quote premiums back with updatePrice, which writes them into checked
 * items and their rows. The code-to-node map filled in the constructor is the lookup that
 * setCheckable uses.
 */
package com.cysarex.ichebao.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.unnamed.b.atv.model.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InsuranceTree implements Serializable {
    /**
     * Maps an item code to its node; a duplicate code overwrites the earlier entry. Both fields
     * are transient, so a deserialized copy has them null.
     */
    private transient HashMap<String, TreeNode> maps;
    private transient TreeNode root = TreeNode.root();

    public InsuranceTree(Context context, List<InsuranceItem> itemList) {
        // Works on a copy so the caller's list is never shortened by the removals below.
        List<InsuranceItem> tempList;
        if (itemList == null) {
            tempList = new ArrayList<>();
        } else {
            tempList = new ArrayList<>(itemList);
        }

        maps = new HashMap<>();

        int count = tempList.size();
        for (int i = 0; i < count; i++) {
            InsuranceItem item = tempList.get(i);
            // First pass: every item with an empty or null parentCode becomes a direct child of
            // root. Removing it and stepping i back rechecks the element that slid into slot i.
            // Example: [A top, B top, C under A] removes A then B and leaves [C].
            if (TextUtils.isEmpty(item.parentCode)) {
                TreeNode node = new TreeNode(item);
                // The holder gets the level of the node it hangs under, which createNodeView turns
                // into left padding.
                node.setViewHolder(new ParentViewHolder(context, root.getLevel()));
                root.addChild(node);
                maps.put(item.code, node);
                tempList.remove(i);
                i--;
                count = tempList.size();
            }
        }

        count = tempList.size();
        // Second pass, in list order: an item is placed under its parent only if that parent is
        // already in maps. Otherwise it is attached to root, so an item listed before its
        // non-top-level parent ends up at top level. Each step removes one item, so the loop
        // always ends.
        while (count > 0) {
            InsuranceItem item = tempList.get(0);
            TreeNode node = maps.get(item.parentCode);

            if (node != null) {
                TreeNode temp = new TreeNode(item);
                temp.setViewHolder(new ParentViewHolder(context, node.getLevel()));
                node.addChild(temp);
                maps.put(item.code, temp);
                tempList.remove(0);
                count--;
            } else {
                // An unknown or not-yet-placed parent code sends the item to the top level rather
                // than dropping it.
                TreeNode temp = new TreeNode(item);
                temp.setViewHolder(new ParentViewHolder(context, root.getLevel()));
                root.addChild(temp);
                maps.put(item.code, temp);
                tempList.remove(0);
                count--;
            }
        }
    }

    public TreeNode getRoot() {
        return root;
    }

    /**
     * 设置能否更改选择状态
     *
     * @param code  保险覆盖项代码
     * @param state 能否选择,true为可供选择,false为不能选择
     */
    public void setCheckable(String code, boolean state) {
        // Recurses through every descendant of the node for code; an unknown code, or a node
        // without children, ends the walk at once.
        TreeNode node = maps.get(code);
        if (node != null) {
            List<TreeNode> children = node.getChildren();
            if (children != null) {
                for (TreeNode child : children) {
                    setCheckable(((InsuranceItem) child.getValue()).code, state);
                }
            }
        }
    }

    /**
     * Pre-order walk that returns the items of checked nodes under node, including node itself. It
     * skips nodes whose value is not an InsuranceItem, such as root.
     */
    private List<InsuranceItem> getSelectItems(TreeNode node) {
        List<InsuranceItem> items = new ArrayList<>();
        List<TreeNode> list = node.getChildren();
        Object value = node.getValue();
        if (!(value == null || !(value instanceof InsuranceItem))) {
            ParentViewHolder holder = (ParentViewHolder) node.getViewHolder();
            if (holder.getCheckState()) {
                InsuranceItem item = (InsuranceItem) value;

                // Already true, since getCheckState read it from the item.
                item.isChecked = true;
                items.add(item);
            }
        }
        if (!(list == null || list.isEmpty())) {
            for (TreeNode child : list) {
                items.addAll(getSelectItems(child));
            }
        }
        return items;
    }

    /**
     * Pre-order walk that returns every item under node, checked or not, and sets isChecked on
     * those whose holder reports checked.
     */
    private List<InsuranceItem> getItems(TreeNode node) {
        List<InsuranceItem> items = new ArrayList<>();
        List<TreeNode> list = node.getChildren();
        Object value = node.getValue();
        if (!(value == null || !(value instanceof InsuranceItem))) {
            ParentViewHolder holder = (ParentViewHolder) node.getViewHolder();

            InsuranceItem item = (InsuranceItem) value;
            if (holder.getCheckState()) {
                item.isChecked = true;
            }

            items.add(item);
        }
        if (!(list == null || list.isEmpty())) {
            for (TreeNode child : list) {
                items.addAll(getItems(child));
            }
        }
        return items;
    }

    public List<InsuranceItem> getAllSelectItems() {
        return getSelectItems(root);
    }

    public List<InsuranceItem> getAllItems() {
        return getItems(root);
    }

    /**
     * Children are handled before their parent. Every row's price text is cleared first, so
     * unchecked rows, and codes absent from the map, end up blank.
     */
    private void updateNodePrice(TreeNode node, HashMap<String, Double> maps) {
        List<TreeNode> list = node.getChildren();

        if (!(list == null || list.isEmpty())) {
            for (TreeNode child : list) {
                updateNodePrice(child, maps);
            }
        }
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder != null && (holder instanceof ParentViewHolder)) {

            ParentViewHolder pvh = (ParentViewHolder) holder;
            pvh.setPrice(null);
            if (pvh.getCheckState()) {
                Object value = node.getValue();
                if (!(value == null || !(value instanceof InsuranceItem))) {
                    InsuranceItem item = (InsuranceItem) value;
                    if (maps.containsKey(item.code)) {
                        // Also stores the premium on the item, so getPrice on an unchecked item
                        // still returns its older value.
                        item.premium = maps.get(item.code);
                        pvh.setPrice(UIFormatUtil.getRMB(maps.get(item.code)));
                    }
                }
            }
        }
    }

    //根据返回报价更新视图报价
    public void updatePrice(List<InsuranceItem> allItemList) {
        // Later entries with a duplicate code overwrite earlier ones; a null list leaves every row
        // untouched.
        HashMap<String, Double> maps = new HashMap<>();
        if (allItemList != null) {
            for (InsuranceItem item : allItemList) {
                maps.put(item.code, item.premium);
            }
            updateNodePrice(root, maps);
        }
    }

    /**
     * Row holder that keeps the checkbox and price views after createNodeView. Until then setPrice
     * does nothing and setCheckState only updates the item.
     */
    private class ParentViewHolder extends TreeNode.BaseNodeViewHolder<InsuranceItem> {
        private Context mContext;
        private CheckBox mCheckBox;
        private TextView mPrice;
        /**
         * Tree depth used to indent the row by 50 px per level.
         */
        private int mLevel;

        public ParentViewHolder(Context context, int level) {
            super(context);
            mLevel = level;
            mContext = context;
        }

        public void setPrice(String value) {
            if (mPrice != null) {
                mPrice.setText(value == null ? "" : value);
            }
        }

        public boolean getCheckState() {
            // The item's flag takes priority; the checkbox is consulted only when the node value
            // is not an InsuranceItem.
            Object value = mNode.getValue();
            if (value != null && (value instanceof InsuranceItem)) {
                return ((InsuranceItem) value).isChecked;
            }
            if (mCheckBox != null) {
                return mCheckBox.isChecked();
            }
            return false;
        }

        public void setCheckState(boolean state) {
            Object value = mNode.getValue();
            if (value != null && (value instanceof InsuranceItem)) {
                ((InsuranceItem) value).isChecked = state;
            }
            // Changing a rendered checkbox fires its own listener, which then repeats the parent
            // or child cascade from that row.
            if (mCheckBox != null) {
                mCheckBox.setChecked(state);
            }
        }

        public void setParentCheckState(boolean state) {
            TreeNode parent = mNode.getParent();
            // Climbs to the top-level ancestor; the root has no item and no ParentViewHolder, so
            // it is never touched.
            if (!parent.isRoot()) {
                ParentViewHolder pvh = (ParentViewHolder) parent.getViewHolder();
                pvh.setCheckState(state);
                pvh.setParentCheckState(state);
            }
        }

        public void setChildrenCheckState(boolean state) {
            // Recursively sets state on every descendant.
            List<TreeNode> list = mNode.getChildren();
            if (!(list == null || list.isEmpty())) {
                for (TreeNode node : list) {
                    ParentViewHolder pvh = (ParentViewHolder) node.getViewHolder();
                    pvh.setCheckState(state);
                    pvh.setChildrenCheckState(state);
                }
            }
        }

        @Override
        public View createNodeView(final TreeNode node, final InsuranceItem item) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance_list, null, false);

            final View layoutRoot = convertView.findViewById(R.id.layout_root);
            final TextView tvValue = (TextView) convertView.findViewById(R.id.tv_name);
            // Indents by level with no other padding; level 0 rows sit flush.
            layoutRoot.setPadding(mLevel * 50, 0, 0, 0);

            tvValue.setText(item.getName());

            List<TreeNode> list = node.getChildren();
            // Rows with children start with the plus icon; leaves always show minus.
            if (list != null && !list.isEmpty()) {
                tvValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_plus, 0, 0, 0);
            } else {
                tvValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_minus, 0, 0, 0);
            }

            final TextView feeChoice = (TextView) convertView.findViewById(R.id.tv_fee_choice);
            feeChoice.setText(item.getChoice());
            if (item.isMultiChoice()) {
                feeChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down_black, 0);
            } else {
                feeChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_transparent, 0);
            }

            final TextView tvFeeCount = (TextView) convertView.findViewById(R.id.tv_fee_count);
            tvFeeCount.setText(item.getPrice());

            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_item);
            // Set before the listener is attached, so restoring a stored state does not cascade to
            // parents or children.
            cb.setChecked(item.isChecked);

            feeChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a picker only when more than one amount exists. A range item with more
                    // than two entries gets a slider; every other case gets a list.
                    if (item.amounts != null && item.amounts.size() > 1) {
                        if (item.isRange && item.amounts.size() > 2) {
                            // The NEGATIVE action carries the confirm label and is the button
                            // wired below to store the amount.
                            final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                                    .customView(R.layout.value_seek_bar, false)
                                    .title(item.getName())
                                    .negativeText(R.string.confirm)
                                    .positiveText(R.string.cancel)
                                    .show();

                            // Entry 0 is the current value; entries 1 and 2 bound the slider.
                            final double startValue = item.amounts.get(0);
                            final double fromValue = item.amounts.get(1);
                            final double toValue = item.amounts.get(2);

                            TextView fromTv = (TextView) materialDialog.findViewById(R.id.from_value);
                            fromTv.setText(String.format("¥%.0f", fromValue));
                            TextView toTv = (TextView) materialDialog.findViewById(R.id.to_value);
                            toTv.setText(String.format("¥%.0f", toValue));

                            final TextView currentTv = (TextView) materialDialog.findViewById(R.id.current_value);
                            currentTv.setText(String.format("¥%.0f", startValue));

                            // The range is split into 100 progress steps. unit is the power of ten
                            // nearest the step, for rounding.
                            final double step = (toValue - fromValue) / 100;
                            // Example: from 50000 to 1000000 gives step 9500, log10 about 3.98,
                            // rounded to 4, so unit 10000.
                            final int unit = (int) Math.pow(10, Math.round((float) Math.log10(step)));

                            SeekBar sb = (SeekBar) materialDialog.findViewById(R.id.seek_bar);
                            // Initial progress is the start value's percentage of the range; start
                            // 500000 in that example gives 47.
                            sb.setProgress((int) (((startValue - fromValue) / (toValue - fromValue)) * 100));
                            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Example: progress 37 gives 50000 + 37 * 9500 = 401500,
                                    // truncated by unit to 400000.
                                    int newValue = (int) (fromValue + progress * step);
                                    newValue = (newValue / unit) * unit;
                                    // The ends snap exactly to the bounds, so truncation or
                                    // rounding can never hide the lower or upper limit.
                                    if (newValue < fromValue || progress == 0) {
                                        newValue = (int) fromValue;
                                    }
                                    if (newValue > toValue || progress == seekBar.getMax()) {
                                        newValue = (int) toValue;
                                    }
                                    currentTv.setText(String.format("¥%d", newValue));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the shown value back by dropping the leading currency
                                    // sign, so the stored amount is what the user saw.
                                    item.amount = Double.parseDouble(currentTv.getText().toString().substring(1));
                                    feeChoice.setText(item.getChoice());
                                    materialDialog.dismiss();
                                }
                            });
                        } else {
                            // Options are shown without decimals, and the picked position indexes
                            // straight back into item.amounts.
                            int length = item.amounts.size();
                            String[] amounts = new String[length];
                            for (int i = 0; i < length; i++) {
                                amounts[i] = String.format("%.0f", item.amounts.get(i));
                            }

                            new MaterialDialog.Builder(mContext)
                                    .title(item.getName())
                                    .items(amounts)
                                    .positiveText(R.string.cancel)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                            item.amount = item.amounts.get(position);
                                            feeChoice.setText(item.getChoice());
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });
            // The views are captured only now, which lets setPrice and setCheckState reach them
            // from then on.
            mCheckBox = cb;
            mPrice = tvFeeCount;

            node.setClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    // Picks the icon from the expansion state at the time the listener runs;
                    // leaves keep minus.
                    List<TreeNode> list = node.getChildren();
                    if (list != null && list.size() > 0) {
                        if (!node.isExpanded()) {
                            tvValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_minus, 0, 0, 0);
                        } else {
                            tvValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_plus, 0, 0, 0);
                        }
                    } else {
                        tvValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_minus, 0, 0, 0);
                    }
                }
            });

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                    // Unticking clears the whole subtree, and ticking marks every ancestor, so a
                    // checked item never has an unchecked parent.
                    if (!state) {
                        setChildrenCheckState(false);
                    } else {
                        setParentCheckState(true);
                    }

                    // Written after the cascade, so this item's own flag always ends as the user
                    // set it.
                    item.isChecked = state;
                }
            });

            return convertView;
        }
    }
}
