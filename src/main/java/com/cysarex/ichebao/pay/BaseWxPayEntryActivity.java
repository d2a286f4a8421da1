/*
 * IWXAPI delivers the WeChat response: onCreate and onNewIntent both hand the intent to
 * handleIntent, which calls back onResp. onResp updates the latest PayRecord held by
 * PayRecordManager and posts it on RxBus. The activity finishes after every response, whatever its
 * type.
 */
package com.cysarex.ichebao.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysarex.ichebao.Constant;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens wxapi.WXPayEntryActivity with the pay answer. The answer is written into the last
 * pay record and sent as EVENT_WX_PAY_RESULT to the page that asked for the payment; the screen
 * then closes.
 */
public class BaseWxPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, so later reads see this
        // response rather than the one that first launched the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 is paid; cancelled (-2) and failed (-1) both count as failed.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types skip the record and the event but still close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayRecordManager.PayRecord record = PayRecordManager.getInstance().getLastRecord();
            // With no pending record there is no page to report to, so no event is sent.
            if (record != null) {
                record.resultCode = resp.errCode == 0 ? PayResultCode.C_OK : PayResultCode.C_FAILED;
                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_RESULT, record));
            }
        }
        finish();
    }
}
