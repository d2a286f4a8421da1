/*
 * Request body for the PayService prepaid calls; Gson writes each field under the snake_case key
 * given in its annotation.
 */
package com.cysarex.ichebao.pay;

import com.google.gson.annotations.SerializedName;

public class PayRequest{
    @SerializedName("payment_order_no")
    public String orderNo;
    @SerializedName("nonce_str")
    public String nonceStr;
    @SerializedName("mch_id")
    public String mchId;
    @SerializedName("payment_key")
    public String paymentKey;
    @SerializedName("sign")
    public String sign;
    @SerializedName("sign_method")
    public String signMethod;
}
