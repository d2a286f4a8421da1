/*
 * A threading-only transformer for ecall calls, with the same chain as IchebaoTransformer. It
 * neither maps elements nor handles errors.
 */
package com.cysarex.ichebao.service.ecall;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs an ecall request on io and delivers its results on the main thread. Errors reach the
 * subscriber untouched; nothing is shown here (ExceptionTransformer is the one that toasts). Like
 * IchebaoTransformer it is declared over the raw Transformer, so callers may name either the
 * payload (UserFormBean) or the whole KyxHttpResult element type.
 */
public class CommonTransformer<T> implements Observable.Transformer {

    @Override
    public Object call(Object observable) {
        // Subscription and its cancellation happen on io. onNext, onError and onCompleted are
        // delivered on the Android main thread.
        return ((Observable<?>) observable)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
