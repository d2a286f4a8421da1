/*
 * Payment response: error fields, the echoed merchant order id, an alipay parameter string read
 * from params, structured pay info, and a flag for a zero-amount payment.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

public class IchePayResp {

    public String errorCode;
    public String errMsg;
    public String orderId;//传入的商户订单号

    @SerializedName("params")
    public String alipay;

    public PayInfo info;

    public boolean isZeroPay;//是否为0元支付

    public static class PayInfo {
        public String appId;
        public String nonceStr;
        public String signType;
        public String paySign;
        public String timeStamp;
        public String parterId;
        /**
         * The JSON key is package, which is a Java keyword, so it maps to packageValue.
         */
        @SerializedName("package")
        public String packageValue;
    }
}
