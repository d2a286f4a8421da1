/*
 * Applies the shared threading to aiche requests: subscribe and unsubscribe on the io scheduler,
 * and observe on the Android main thread.
 */
package com.cysarex.ichebao.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs an aiche request on io and delivers its results on the main thread, where subscribers
 * touch views. The element type is left unchanged. It is declared over the raw Transformer so
 * that callers may name either the payload (IchebaoServer: Void on IchebaoHttpResult of Void) or
 * the whole element type (MainActivity, VehicleProfile); compose then returns a raw Observable.
 */
public class IchebaoTransformer<T> implements Observable.Transformer {

    @Override
    public Object call(Object observable) {
        // unsubscribeOn(io) keeps the work of cancelling a request off the main thread when a
        // subscriber unsubscribes there.
        return ((Observable<?>) observable)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
