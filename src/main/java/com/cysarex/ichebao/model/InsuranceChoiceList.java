/*
 * Gson model of the offered insurance coverages with their effective dates and rule groups.
 * fillWithDefaultChoices marks as checked each item whose code appears in the first rule group.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InsuranceChoiceList implements Serializable {
    @SerializedName("compel_effective_date")
    public Date jqxEffectiveDate;
    @SerializedName("biz_effective_date")
    public Date syxEffectiveDate;
    @SerializedName("coverages")
    public List<InsuranceItem> items;
    @SerializedName("coverage_rules")
    public Rules rules;
    @SerializedName("flow_id")
    public String flowId;

    private class Rules implements Serializable {
        @SerializedName("groups")
        public List<InsuranceDefaultChoice> defaultChoices;

    }

    /**
     * Collects the checked items in list order; a null items list returns null, and if none are
     * checked the result is an empty list.
     */
    private List<InsuranceItem> fillChoice() {
        if (items == null) {
            return null;
        }
        List<InsuranceItem> tempList = new ArrayList<>();
        for (InsuranceItem item : items) {
            if (item.isChecked) {
                tempList.add(item);
            }
        }
        return tempList;
    }

    /**
     * Only group 0 is applied, and items are only ever set to checked, never cleared. items and
     * that group's codes must be non-null. For example, codes [A, B] with items A and C checks A
     * only.
     */
    public void fillWithDefaultChoices() {
        if (rules != null && rules.defaultChoices != null && rules.defaultChoices.size() > 0) {
            for (String s : rules.defaultChoices.get(0).codes) {
                if (s != null) {
                    for (InsuranceItem item : items) {
                        if (s.equals(item.code)) {
                            item.isChecked = true;
                        }
                    }
                }
            }
        }
    }

}
