/*
 * Pass-through map step for HTTP results. When an IchebaoBaseResult reports a token error, its
 * errMsg is replaced with a fixed re-login message and an EVENT_TOKEN_ERROR event is posted on the
 * default RxBus. The same object is always returned.
 */
package com.cysarex.ichebao.service;

import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.service.iche.IchebaoBaseResult;

import rx.functions.Func1;

/**
 * Token check for all http bean
 */
public class TokenCheckFunc<T> implements Func1<T, T> {
    @Override
    public T call(T t) {
        if (t!=null && t instanceof IchebaoBaseResult){
            IchebaoBaseResult baseResult = (IchebaoBaseResult) t;
            if (baseResult.isTokenError()){
                //token error
                baseResult.errMsg="登录凭证过期,请重新登录";
                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_TOKEN_ERROR,null));
            }
        }
        return t;
    }
}
