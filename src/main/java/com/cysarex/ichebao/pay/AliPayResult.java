/*
 * Splits the raw Alipay answer on ";" in the constructor and keeps only the status and memo.
 * getResultCode then maps that status to a PayResultCode.
 */
package com.cysarex.ichebao.pay;

import android.text.TextUtils;

/**
 * Reads Alipay's answer "resultStatus={9000};memo={...};result={...}". Only resultStatus 9000 is
 * a payment made; the result part is not needed here.
 */
public class AliPayResult {
    private static final String STATUS_OK = "9000";

    private String resultStatus;
    private String memo;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Each part is matched by its key prefix. For example, "resultStatus={9000}" sets
        // resultStatus to "9000". A null or empty answer leaves both fields null, and
        // getResultCode then reports C_FAILED.
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * "key={value}" gives value.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // lastIndexOf lets the value itself contain braces. For "memo={}", end is 6, which equals
        // the prefix length, so the result is an empty string rather than null.
        int end = content.lastIndexOf("}");
        if (!content.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public PayResultCode getResultCode() {
        return STATUS_OK.equals(resultStatus) ? PayResultCode.C_OK : PayResultCode.C_FAILED;
    }

    public String getMemo() {
        return memo;
    }
}
