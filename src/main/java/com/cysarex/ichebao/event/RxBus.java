package com.cysarex.ichebao.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus. Events are sent from the main thread, OkHttp, the JS bridge and AsyncTask
 * threads, so the subject is serialized. Subscribers get only the events sent after they
 * subscribe, on the sending thread.
 */
public class RxBus {
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getDefault() {
        return RxBusHolder.INSTANCE;
    }

    public void send(Object o) {
        bus.onNext(o);
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    private static class RxBusHolder {
        private static final RxBus INSTANCE = new RxBus();
    }
}
