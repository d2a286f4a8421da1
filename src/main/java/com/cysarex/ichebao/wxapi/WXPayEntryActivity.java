/*
 * Empty subclass whose payment-result handling all comes from BaseWxPayEntryActivity.
 */
package com.cysarex.ichebao.wxapi;

import com.cysarex.ichebao.pay.BaseWxPayEntryActivity;

public class WXPayEntryActivity extends BaseWxPayEntryActivity {

}
