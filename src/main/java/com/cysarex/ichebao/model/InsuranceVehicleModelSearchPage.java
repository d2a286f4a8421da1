/*
 * One page of vehicle model search results, with the total count and paging numbers. Each entry
 * pairs an id with its InsuranceVehicleModel detail.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InsuranceVehicleModelSearchPage {
    @SerializedName("total_count")
    public int total;

    @SerializedName("page_no")
    public int pageNo;

    @SerializedName("page_size")
    public int pageSize;

    public List<ModelItem> list;

    public static class ModelItem {
        public String id;
        public InsuranceVehicleModel detail;
    }
}
