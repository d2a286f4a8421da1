/*
 * Runs every element through TokenCheckFunc first, then applies the same io and main-thread
 * scheduling as the other transformers.
 */
package com.cysarex.ichebao.rx;

import com.cysarex.ichebao.service.TokenCheckFunc;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * For results that extend IchebaoBaseResult: TokenCheckFunc marks a token error and broadcasts
 * it, then the request runs on io and the result arrives on the main thread.
 */
public class IchebaoTransformerEx<T> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> observable) {
        // The map comes before observeOn, so the token check runs on the io thread that emits
        // upstream, not on the main thread.
        return observable
                .map(new TokenCheckFunc<T>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
