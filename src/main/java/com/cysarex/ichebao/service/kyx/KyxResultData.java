/*
 * RxJava map function that unwraps an envelope to its data and yields null for a null envelope. It
 * never looks at isSuccess.
 */
package com.cysarex.ichebao.service.kyx;

import rx.functions.Func1;

public class KyxResultData<T> implements Func1<KyxHttpResult<T>, T> {
    /**
     * 处理data的结果
     */
    @Override
    public T call(KyxHttpResult<T> tKyxResult) {
        return tKyxResult == null ? null : tKyxResult.data;
    }
}
