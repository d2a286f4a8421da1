/*
 * Pay types whose toString returns the same text as the constant name, for example "WXPAY".
 */
package com.cysarex.ichebao.pay;

public enum  PayType {
    ALIPAY("ALIPAY"),
    WXPAY("WXPAY");

    private String type;
    private PayType(String type){
        this.type=type;
    }

    @Override
    public String toString() {
        return type;
    }
}
