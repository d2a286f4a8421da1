// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, errCode 0 on success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        /**
         * The SDK's ErrCode also names ERR_OK (0) and further failure codes.
         */
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public abstract int getType();
}
