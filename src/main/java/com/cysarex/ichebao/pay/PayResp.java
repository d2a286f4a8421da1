/*
 * Body of the ALIPAY prepaid reply, holding the pay_info string.
 */
package com.cysarex.ichebao.pay;

import com.google.gson.annotations.SerializedName;

public class PayResp{
    @SerializedName("pay_info")
    public String payInfo;
}
