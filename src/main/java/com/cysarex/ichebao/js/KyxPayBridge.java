/*
 * Receives wxpay and alipay calls from a web page's JavaScript and passes their four string
 * arguments, in the same order, to the pay listener given at construction.
 */
package com.cysarex.ichebao.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class KyxPayBridge {

    private PayEventListener mListener;

    public KyxPayBridge(Context context, PayEventListener listener) {
        mListener = listener;
    }

    public interface PayEventListener {
        void registerWxPayReq(String txnTime, String orderId, String amount, String pay_extra);

        void registerAliPayReq(String txnTime, String appId, String orderId, String amount);
    }

    @JavascriptInterface
    public void wxpay(String txnTime, String orderId, String amount, String pay_extra) {
        // With no listener the page's call is dropped, and no error reaches JavaScript.
        if (mListener != null) {
            mListener.registerWxPayReq(txnTime, orderId, amount, pay_extra);
        }
    }

    @JavascriptInterface
    public void alipay(String txnTime, String appId, String orderId, String amount) {
        if (mListener != null) {
            mListener.registerAliPayReq(txnTime, appId, orderId, amount);
        }
    }
}
