// Stand-in for the WeChat SDK's WXAPIFactory, with no WeChat app behind it. sendReq answers a pay
// request at once the way WeChat does: it opens the app's <package>.wxapi.WXPayEntryActivity with the
// answer in the intent, and handleIntent there hands it to the handler's onResp. The answer is
// "user cancelled" (errCode -2) unless a test's own call to setNextPayResult says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "wx_command";
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_PREPAY_ID = "wx_prepay_id";

    private static volatile int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static volatile boolean wxAppInstalled = true;

    /** For tests: the errCode the next pay request gets (0 = paid); later requests are cancelled again. */
    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    /** For tests: whether WeChat counts as installed (default true). */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return wxAppInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Installed counts as supported here; the SDK also compares the installed WeChat's
                // API level.
                return wxAppInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Anything but a PayReq is refused, and no fields are checked. The SDK runs the
                // request's checkArgs first and returns false when that fails.
                if (!wxAppInstalled || !(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent()
                        .setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_COMMAND, req.getType())
                        .putExtra(EXTRA_ERR_CODE, nextPayResult)
                        .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
