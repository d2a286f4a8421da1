/*
 * Holds one helper for ending an RxJava subscription when a screen or task is torn down.
 */
package com.cysarex.ichebao.utils;

import rx.Subscription;

public class RxUtil {

    /**
     * Null-safe; a subscription already unsubscribed is left alone.
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
