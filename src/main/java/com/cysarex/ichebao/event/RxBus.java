/*
 * One shared bus carries objects of any type: send pushes an object to every current subscriber,
 * and toObservable gives a stream to subscribe to.
 */
package com.cysarex.ichebao.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus. Events are sent from the main thread, OkHttp, the JS bridge and AsyncTask
 * threads, so the subject is serialized. Subscribers get only the events sent after they
 * subscribe, on the sending thread; those observing on another thread get them buffered, since a
 * download sends its progress faster than the main thread may take it.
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
        // Each call wraps the subject anew, so each subscriber gets its own unbounded buffer.
        return bus.onBackpressureBuffer();
    }

    private static class RxBusHolder {
        /**
         * Created when RxBusHolder is first loaded, that is, on the first getDefault call; class
         * loading makes this happen once and thread-safely.
         */
        private static final RxBus INSTANCE = new RxBus();
    }
}
