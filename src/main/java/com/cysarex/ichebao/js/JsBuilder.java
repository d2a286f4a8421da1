/*
 * Builds javascript: URL strings that call a named page function with one argument, wrapped in an
 * immediately invoked function. Pay results become a JSON object, and other payloads become quoted
 * JavaScript string literals through toJsString.
 */
package com.cysarex.ichebao.js;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cysarex.ichebao.pay.PayResultCode;

public class JsBuilder {
    private static final String JS_POST = " })()";
    private static final String JS_PRE = "javascript:(function() {  ";

    public static String getPayResult(PayResult payResult, String successFunc, String failFunc) {
        Gson gson = new Gson();
        String resultJson = gson.toJson(payResult);
        // Result code 0 chooses successFunc. For order A1, a code of ordinal 0 and successFunc ok,
        // the output is javascript:(function() {  ok({"result_code":0,"order_no":"A1"}); })().
        // Gson leaves out order_no when it is null.
        if (payResult.resultCode == 0) {
            return String.format("%s%s(%s);%s", JS_PRE, successFunc, resultJson, JS_POST);
        } else {
            return String.format("%s%s(%s);%s", JS_PRE, failFunc, resultJson, JS_POST);
        }
    }

    public static String getPaySubmit(String requestData, String callback) {
        return String.format("%s%s(%s);%s", JS_PRE, callback, toJsString(requestData), JS_POST);
    }

    public static String onPaySuccess(String callback, String response) {
        return String.format("%s%s(%s);%s", JS_PRE, callback, toJsString(response), JS_POST);
    }

    public static String onPayFailed(String callback, String response) {
        // Null becomes an empty string literal, where toJsString alone would give the text "null".
        response = response == null ? "" : response;
        return String.format("%s%s(%s);%s", JS_PRE, callback, toJsString(response), JS_POST);
    }

    private static String toJsString(String value) {
        // Gson quotes and escapes the text, so quotes and backslashes cannot end the literal. A %
        // is rewritten as the JavaScript escape for the same character, so it is not read as a URL
        // escape when the string is loaded as a javascript: URL.
        String literal = new Gson().toJson(String.valueOf(value));
        return literal.replace("%", "\\u0025");
    }

    public static class PayResult {
        @SerializedName("result_code")
        public int resultCode;
        @SerializedName("order_no")
        public String orderNo;

        public PayResult(String orderNo, PayResultCode resultCode) {
            this.orderNo = orderNo;
            // The ordinal is sent, so reordering the PayResultCode constants changes the codes the
            // page receives, including which one counts as success.
            this.resultCode = resultCode.ordinal();
        }
    }
}
