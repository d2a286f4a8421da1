/*
 * Reply of the WXPAY prepaid call: the order number plus nested payment fields.
 */
package com.cysarex.ichebao.pay;

import com.google.gson.annotations.SerializedName;

public class WxPayResp {
    @SerializedName("pay_info")
    public RespData payInfo;
    @SerializedName("payment_order_no")
    public String orderNo;
    public static class RespData{
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the JSON key "package" is mapped to the field type.
         */
        @SerializedName("package")
        public String type;
        public String noncestr;
        public long timestamp;
        public String sign;
    }
}
