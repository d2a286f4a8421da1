/*
 * Result codes that print as their number: C_OK gives "0" and C_FAILED gives "-1".
 */
package com.cysarex.ichebao.pay;

public enum PayResultCode {
    C_OK(0),
    C_FAILED(-1);

    private int code;
    private PayResultCode(int code){
        this.code=code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
