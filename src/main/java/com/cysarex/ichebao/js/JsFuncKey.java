/*
 * Pairs each key with a JavaScript function name. Both value() and toString() return that name, so
 * a key can be concatenated into script text directly.
 */
package com.cysarex.ichebao.js;

public enum JsFuncKey {
    ALI_PAY("aliPay"),
    WX_PAY("wxPay"),
    KEY_MAX("dummy");

    private String func;

    JsFuncKey(String funcName) {
        func = funcName;
    }

    public String value() {
        return func;
    }

    @Override
    public String toString() {
        return func;
    }
}
