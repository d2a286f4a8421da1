package com.cysarex.ichebao.activity;

/**
 * The insurance order's pay page (extra "url"), titled by the page. Payment runs through the
 * page's KyxPay bridge in WebCardView.
 */
public class InsurancePayActivity extends WebviewActivity {
}
