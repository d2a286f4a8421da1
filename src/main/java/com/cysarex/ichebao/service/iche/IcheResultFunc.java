/*
 * Pass-through map step for IchebaoHttpResult: when isTokenError() is true it posts an
 * EVENT_TOKEN_ERROR event carrying errorCode on the default RxBus, then returns the same result
 * unchanged.
 */
package com.cysarex.ichebao.service.iche;

import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;

import rx.functions.Func1;

public class IcheResultFunc<T> implements Func1<IchebaoHttpResult<T>, IchebaoHttpResult<T>> {

    @Override
    public IchebaoHttpResult<T> call(IchebaoHttpResult<T> httpResult) {
        if (httpResult.isTokenError()) {
            RxBus.getDefault().send(new CustomAppEvent(
                    CustomAppEvent.EVENT_TYPE.EVENT_TOKEN_ERROR, httpResult.errorCode));
        }
        return httpResult;
    }
}
