/*
 * Gson-mapped result of submitting an insurance order: its id, the flow_id, payment state and
 * amount, an expiry time and the two third-party application numbers.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

//保险订单提交后返回的数据
public class InsuranceOrderFormResp {
    public String id;
    @SerializedName("flow_id")
    public String flowId;
    @SerializedName("has_payed")
    public boolean hasPayed;
    @SerializedName("money_cny")
    public float money;
    @SerializedName("expire_time")
    public Date expiredTime;
    @SerializedName("sp_compel_apply_no")
    public String jqxApplyNo;//第三方交强险订单号
    @SerializedName("sp_biz_apply_no")
    public String syxApplyNo;//第三方商业险订单号
}
