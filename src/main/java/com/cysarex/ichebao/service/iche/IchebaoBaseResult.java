/*
 * Status fields shared by every server reply and filled by Gson: errorCode 1 means success, -3 or
 * -4 a token error, and getErrMsg falls back to msg when errMsg is null or empty.
 */
package com.cysarex.ichebao.service.iche;

import android.text.TextUtils;

import java.io.Serializable;

public class IchebaoBaseResult implements Serializable {
    public int errorCode;
    public String errMsg;
    public String msg;

    public boolean isSuccess() {
        return errorCode == 1;
    }

    public boolean isTokenError() {
        return errorCode == -3 || errorCode == -4;
    }

    public String getErrMsg() {
        if (!TextUtils.isEmpty(errMsg)) {
            return errMsg;
        } else {
            return msg;
        }
    }
}
