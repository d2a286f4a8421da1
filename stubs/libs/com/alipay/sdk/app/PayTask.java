// Stand-in for the Alipay SDK's PayTask, with no Alipay service behind it. pay answers in the SDK's
// result format, "resultStatus={code};memo={..};result={..}": 6001 (user cancelled) unless a test's
// own call to setNextPayResult says otherwise (9000 = paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile int nextPayResult = 6001;

    /** For tests: the resultStatus the next pay gets; later calls are cancelled again. */
    public static void setNextPayResult(int resultStatus) {
        nextPayResult = resultStatus;
    }

    /**
     * The activity is not kept here, while the Alipay SDK uses it to show its own payment screens.
     */
    public PayTask(Activity activity) {
    }

    // The SDK's pay blocks until the user is done, so callers run it off the main thread; this one
    // answers at once.
    public String pay(String orderInfo, boolean isShowPayLoading) {
        int status = nextPayResult;
        nextPayResult = 6001;
        if (status == 9000) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={" + status + "};memo={" + (status == 6001 ? "用户中途取消" : "") + "};result={}";
    }
}
