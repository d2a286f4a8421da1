/*
 * Applies io subscription and main-thread delivery to Kyx envelopes. It is typed, so compose keeps
 * KyxHttpResult<T> without a raw cast.
 */
package com.cysarex.ichebao.rx;

import com.cysarex.ichebao.service.kyx.KyxHttpResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a Kyx request on io and delivers the envelope unchanged on the main thread. Subscribers
 * check isSuccess() and data themselves.
 */
public class KyxTransformer<T> implements Observable.Transformer<KyxHttpResult<T>, KyxHttpResult<T>> {

    @Override
    public Observable<KyxHttpResult<T>> call(Observable<KyxHttpResult<T>> observable) {
        // There is no map step here, so nothing is unwrapped and no token check happens.
        return observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
