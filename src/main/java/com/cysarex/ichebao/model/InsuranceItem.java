/*
 * Client-side model of one insurance coverage option, mapped by Gson from the quote data and
 * shared by the price query, price response and coverage tree. It carries the chosen amount, the
 * premium and a checked flag that InsuranceTree reads and writes. It also formats those values for
 * display.
 */
package com.cysarex.ichebao.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InsuranceItem implements Serializable {
    public String code;//覆盖项代码
    public String name;//覆盖项名称
    @SerializedName("parent_code")
    public String parentCode;//父覆盖项代码
    @SerializedName("range_type")
    public boolean isRange;//额度选择类型：true为区间选择，false为列表选择
    @SerializedName("non_deductible")
    public boolean nonDeductible;//是否是不计免赔项
    public String kind;//覆盖项类型
    public Double amount;//保额
    public Double premium;//费用
    /**
     * Selection state lives here rather than only in a checkbox, so it survives before any row
     * view exists; InsuranceTree reads and writes it.
     */
    public boolean isChecked = false;//是否选中

    @SerializedName("glass_type")
    public String glassType;//玻璃类型：domestic为国产，其他为进口
    /**
     * Amount options; for range items InsuranceTree reads entries 0, 1 and 2 as start, lower bound
     * and upper bound.
     */
    @SerializedName("amounts")
    public List<Double> amounts;

    public String getName() {
        return name == null ? "" : name;
    }

    //获取玻璃类型
    public String getGlassType() {
        if (TextUtils.isEmpty(glassType)) {
            return "";
        }
        // Any non-empty value other than domestic, compared ignoring case, is shown as 进口.
        if ("domestic".equalsIgnoreCase(glassType)) {
            return "国产";
        }
        return "进口";
    }

    //获取保额/类型
    public String getChoice() {
        // Items with code 91A show their glass type text instead of an amount.
        if ("91A".equalsIgnoreCase(code)) {
            return getGlassType();
        }
        if (amount != null) {
            return String.format("￥%.0f", amount);
        } else {
            if (amounts != null && amounts.size() > 0) {
                // This getter has a side effect: when no amount is set it stores the first option,
                // so later reads see that default.
                amount = amounts.get(0);
                // For example, 1500000.0 formats as ￥1500000 with no decimals.
                return String.format("￥%.0f", amount);
            }
        }
        return "";
    }


    //获取费用
    public String getPrice() {
        if (premium != null) {
            // Two decimals, so 1234.5 shows as ￥1234.50; a null premium shows as an empty string.
            return String.format("￥%.2f", premium);
        }
        return "";
    }

    public boolean isMultiChoice() {
        // A single option gives nothing to choose, so only two or more count as multi-choice.
        return (amounts != null && amounts.size() > 1);
    }
}
