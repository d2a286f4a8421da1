/*
 * Quote result that Gson fills from the response: a flow_id, the per-coverage premiums and the
 * sums for the two insurance kinds, tax and total. getJqxTotalWithTax adds the tax onto the 交强险
 * sum.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 保险报价返回值
 */
public class InsurancePriceResp implements Serializable {
    @SerializedName("flow_id")
    public String flowId;//流程id
    @SerializedName("coverages")
    public List<InsuranceItem> coverageList;
    @SerializedName("compel_premium_sum")
    public Double jqxSum;
    @SerializedName("tax_premium")
    public Double tax; //车船税
    @SerializedName("biz_premium_sum")
    public Double syxSum;
    @SerializedName("total_premium")
    public Double total;

    /**
     * Copies each premium from coverageList onto the item in allItemList with the same code; the
     * first match wins, and items without a match keep their premium.
     */
    private void fillPrice(List<InsuranceItem> allItemList) {
        if (coverageList != null) {
            for (InsuranceItem tempItem : allItemList) {
                for (InsuranceItem item : coverageList) {
                    if (tempItem.code.equals(item.code)) {
                        tempItem.premium = item.premium;
                        break;
                    }
                }
            }
        }
    }

    public Double getJqxTotalWithTax() {
        // Example: jqxSum 950.0 and tax 300.0 give 1250.0; a null tax gives the bare sum, and a
        // null jqxSum gives null even when tax is set.
        if (jqxSum != null && tax != null) {
            return jqxSum + tax;
        } else if (jqxSum != null) {
            return jqxSum;
        } else {
            return null;
        }
    }

}
