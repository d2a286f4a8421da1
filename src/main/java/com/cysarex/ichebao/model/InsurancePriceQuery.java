/*
 * Request body for a price quote: the two effective dates, the chosen coverage items and the
 * flow_id of the current flow.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InsurancePriceQuery {
    @SerializedName("dt_compel_effective")
    public String jqxEffectDate;//交强险生效时间
    @SerializedName("dt_biz_effective")
    public String syxEffectDate;//商业险生效时间
    public List<InsuranceItem> coverages;//报价覆盖项
    @SerializedName("flow_id")
    public String flowId;
}
