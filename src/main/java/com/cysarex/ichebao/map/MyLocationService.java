/*
 * Wraps the AMap location client behind a lazily created singleton. init must run first: it stores
 * the application context and configures a shared client whose nonzero fixes are pushed into
 * locationSubject. getOnceLocation does not use that shared client. It builds a separate client
 * for each subscriber, emits through Rx and destroys that client on unsubscribe.
 */
package com.cysarex.ichebao.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

public class MyLocationService implements AMapLocationListener {
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private Context mContext;

    /**
     * A PublishSubject passes on only fixes that arrive after a subscriber joins, with no replay.
     */
    private final PublishSubject<AMapLocation> locationSubject;

    private MyLocationService() {
        locationSubject = PublishSubject.create();
    }

    public static MyLocationService getInstance() {
        return LocationServiceHolder.INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the singleton's lifetime; getOnceLocation uses it too.
        mContext = context.getApplicationContext();
        locationClient = new AMapLocationClient(mContext);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        // This must follow the option's creation, since initOption writes into locationOption.
        // 5000 sets a 5000 ms interval.
        initOption(5000);
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Each subscription creates its own client. It may emit twice: first the cached last-known
     * fix, then one fresh fix, after which updates stop. It never calls onCompleted. The client is
     * destroyed when the subscriber unsubscribes, with or without a fix.
     */
    public Observable<AMapLocation> getOnceLocation() {
        return Observable.create(new Observable.OnSubscribe<AMapLocation>() {
            @Override
            public void call(final Subscriber<? super AMapLocation> subscriber) {
                // mContext is set only by init, so init must run before anyone subscribes.
                final AMapLocationClient client = new AMapLocationClient(mContext);
                final AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(false);
                option.setGpsFirst(false);
                option.setInterval(1000);
                client.setLocationOption(option);
                // Emitted synchronously during subscribe, before any fresh fix, and it may be
                // stale.
                AMapLocation cache = client.getLastKnownLocation();
                if (cache != null) {
                    subscriber.onNext(cache);
                }
                client.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // A zero latitude or longitude counts as no fix and is ignored, so updates
                        // continue every 1000 ms until a usable one arrives.
                        if (aMapLocation != null && aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                            subscriber.onNext(aMapLocation);
                            // Stopping after the first good fix makes this a one-shot request; the
                            // client stays alive until unsubscription.
                            client.stopLocation();
                        }
                    }
                });
                client.startLocation();
                // Registered after startLocation. If the subscriber has already unsubscribed, Rx
                // runs this action at once and the client is destroyed immediately.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        client.onDestroy();
                    }
                }));
            }
        });
    }

    private void startLocation() {
        if (null != locationClient) {
            locationClient.startLocation();
        }
    }

    private void stopLocation() {
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    private void initOption(long interval) {
        locationOption.setNeedAddress(false);
        locationOption.setGpsFirst(false);
        locationOption.setInterval(interval);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Applies the same zero-coordinate filter as getOnceLocation. Each fix that passes is
        // logged at error level and pushed to locationSubject.
        if (aMapLocation != null && aMapLocation.getLongitude() != 0 && aMapLocation.getLatitude() != 0) {
            Log.e("loc", "lat = " + aMapLocation.getLatitude());
            Log.e("loc", "lng = " + aMapLocation.getLongitude());
            locationSubject.onNext(aMapLocation);
        }
    }

    private static class LocationServiceHolder {
        /**
         * Created on the first getInstance call, and class initialization makes that creation
         * happen only once across threads.
         */
        private static final MyLocationService INSTANCE = new MyLocationService();
    }
}
