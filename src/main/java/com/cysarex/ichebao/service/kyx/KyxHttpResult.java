/*
 * Generic response envelope holding a code, a message and typed data.
 */
package com.cysarex.ichebao.service.kyx;

import android.text.TextUtils;

public class KyxHttpResult<T> {

    public String code;
    public String msg;
    public T data;

    /**
     * A null or empty code means success. Any non-empty code, even "0", counts as a failure.
     */
    public boolean isSuccess() {
        if (TextUtils.isEmpty(code)) {
            return true;
        } else {
            return false;
        }
    }


    public KyxHttpResult() {

    }

}
