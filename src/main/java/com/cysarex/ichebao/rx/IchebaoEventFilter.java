/*
 * RxJava transformer that narrows a stream of arbitrary objects to the CustomAppEvent items whose
 * type is in a given list. Objects of other classes are dropped first, the rest are cast, and then
 * each one is checked against the types.
 */
package com.cysarex.ichebao.rx;

import com.cysarex.ichebao.event.CustomAppEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class IchebaoEventFilter implements Observable.Transformer<Object,CustomAppEvent> {
    private List<CustomAppEvent.EVENT_TYPE> types = new ArrayList<>();
    /**
     * The types are copied, so later changes to the caller's list do not change the filter. An
     * empty list lets no event through.
     */
    public IchebaoEventFilter(List<CustomAppEvent.EVENT_TYPE> types){
        this.types.addAll(types);
    }

    @Override
    public Observable<CustomAppEvent> call(Observable<Object> objectObservable) {
        return objectObservable
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o instanceof CustomAppEvent;
                    }
                })
                .map(new Func1<Object, CustomAppEvent>() {
                    @Override
                    public CustomAppEvent call(Object o) {
                        return (CustomAppEvent)o;
                    }
                })
                .filter(new Func1<CustomAppEvent, Boolean>() {
                    @Override
                    public Boolean call(CustomAppEvent customAppEvent) {
                        return types.contains(customAppEvent.type);
                    }
                });
    }
}
