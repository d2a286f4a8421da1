/*
 * Singleton that builds one Retrofit client for the app's server and wraps its endpoints for
 * callers that hand in an RxJava 1 Subscriber. Each wrapper takes an Observable from
 * IchebaoService, in some cases maps it through IcheResultFunc so token-error replies post an
 * RxBus event, applies IchebaoTransformer or explicit io and main-thread schedulers, and
 * subscribes the caller, so work starts as soon as the method is called. The vehicle catalogue
 * calls unwrap their KyxHttpResult with KyxResultData. getTripSummary joins a month cache, the
 * trip summary endpoint and the insurance date endpoint into one TripWithEffectDates.
 */
package com.cysarex.ichebao.service.iche;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cysarex.ichebao.entity.Area;
import com.cysarex.ichebao.entity.BusinessPoi;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.InsuranceEffectDates;
import com.cysarex.ichebao.model.KyxVehicleModel;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.TripTrack;
import com.cysarex.ichebao.model.TripWithEffectDates;
import com.cysarex.ichebao.model.VehicleBrand;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.model.ViolationResponse;
import com.cysarex.ichebao.model.summary.DayTrip;
import com.cysarex.ichebao.model.summary.TripSummaryCache;
import com.cysarex.ichebao.rx.IchebaoTransformer;
import com.cysarex.ichebao.service.kyx.KyxResultData;
import com.cysarex.ichebao.utils.DateTimeUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class IchebaoServer {
    /**
     * Read only inside the private constructor, which runs once, so assigning a new value after
     * the first getInstance call leaves the existing client unchanged. Retrofit resolves the
     * relative paths in IchebaoService against it, which needs the trailing slash.
     */
    public static String BASE_URL = "https://www.carservice.example/api/aiche/";

    /**
     * Seconds, applied to connect, read and write separately, so a request can time out after 30 s
     * in any one of those phases.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    private Retrofit retrofit;

    /**
     * The same object getService returns; created once in the constructor and shared by every
     * wrapper below.
     */
    public IchebaoService icheService;

    public IchebaoService getService() {
        return icheService;
    }

    /**
     * Private: the only instance is built by IchebaoServerHolder.
     */
    private IchebaoServer() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // log output is discarded
            }
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // OkHttp runs application interceptors in the order they are added, so the two cookie
        // interceptors and the logger see each request before the last interceptor adds referer
        // and appName, and that one is the final step before the network.
        httpClientBuilder.addInterceptor(new IcheCookieManager.ReceivedCookiesInterceptor());
        httpClientBuilder.addInterceptor(new IcheCookieManager.AddCookiesInterceptor());
        httpClientBuilder.addInterceptor(interceptor);
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // header() replaces any value of the same name already on the request, so each
                // request carries exactly one referer and one appName.
                Request request = original.newBuilder()
                        .header("referer", "http://www.carservice.example/")
                        .header("appName", "carservice_v2015")
                        .method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            }
        });

        // Gson uses this pattern for Date fields, which expects milliseconds and a numeric zone
        // offset such as +0800 after the time.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();

        // The Gson converter maps JSON bodies onto the declared result types, and the RxJava
        // adapter lets IchebaoService return Observables that send nothing until subscribed.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        icheService = retrofit.create(IchebaoService.class);
    }

    /**
     * Holder idiom: the JVM initializes IchebaoServerHolder once, on the first call, so the client
     * is built lazily and concurrent first callers all get the same instance.
     */
    public static IchebaoServer getInstance() {
        return IchebaoServerHolder.INSTANCE;
    }

    /**
     * 获取登录验证码
     * @param subscriber
     * @param mobile
     */
    public void getLoginCode(Subscriber<IchebaoHttpResult<Void>> subscriber, String mobile) {
        // Same chain as login, getConfig, getCityList and getBusinessPoi: IcheResultFunc posts the
        // token-error event, IchebaoTransformer follows, and the subscriber receives the full
        // IchebaoHttpResult.
        icheService.getLoginCode(mobile)
                .map(new IcheResultFunc<Void>())
                .compose(new IchebaoTransformer<Void>())
                .subscribe(subscriber);
    }

    /**
     * 登录
     * @param subscriber
     * @param mobile
     * @param code
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void login(Subscriber<IchebaoHttpResult<Void>> subscriber, String mobile, String code, double latitude, double longitude) {
        icheService.login(mobile, code, latitude, longitude)
                .map(new IcheResultFunc<Void>())
                .compose(new IchebaoTransformer<Void>())
                .subscribe(subscriber);
    }

    public void getConfig(Subscriber<IchebaoHttpResult<Void>> subscriber) {
        icheService.getConfig()
                .map(new IcheResultFunc<Void>())
                .compose(new IchebaoTransformer<Void>())
                .subscribe(subscriber);
    }

    /**
     * 获取城市信息
     * @param subscriber
     */
    public void getCityList(Subscriber<IchebaoHttpResult<Area>> subscriber, String level) {
        // level is sent as the areaId query parameter of area/list.
        icheService.areaList(level)
                .map(new IcheResultFunc<Area>())
                .compose(new IchebaoTransformer<Area>())
                .subscribe(subscriber);
    }

    /**
     * 查找附近维修站
     * @param subscriber
     * @param latitude
     * @param longitude
     */
    public void getBusinessPoi(Subscriber<IchebaoHttpResult<BusinessPoi>> subscriber,
                               double latitude, double longitude) {
        // pn is always sent as 1; callers cannot choose another value.
        icheService.findByGps(latitude, longitude, 1)
                .map(new IcheResultFunc<BusinessPoi>())
                .compose(new IchebaoTransformer<BusinessPoi>())
                .subscribe(subscriber);
    }

    /**
     * 获取车辆信息
     * @param subscriber
     * @param vehicleId
     */
    public void getVehicle(Subscriber<IchebaoHttpResult<Void>> subscriber, String vehicleId) {
        // No IcheResultFunc step here or in the other wrappers that go straight to
        // IchebaoTransformer, so a token-error code reaches the subscriber without the RxBus
        // event.
        icheService.getVehicle(vehicleId)
                .compose(new IchebaoTransformer<Void>())
                .subscribe(subscriber);
    }

    /**
     * 车辆绑定
     * @param subscriber
     * @param plateNum
     * @param modelId
     * @param vin
     * @param engineNum
     * @param regNum
     * @param purchaseDate
     */
    public void addVehicle(Subscriber<IchebaoHttpResult<Void>> subscriber,
                           String plateNum, String modelId, String vin,
                           String engineNum, String regNum, String purchaseDate) {

        // All six values go out as query parameters of userVehicle/addUserVehicle.
        icheService.addVehicle(plateNum, modelId, vin, engineNum, regNum, purchaseDate)
                .compose(new IchebaoTransformer<Void>())
                .subscribe(subscriber);
    }

    /**
     * 修改车辆绑定信息
     * @param subscriber
     * @param vehicleId
     * @param plateNum
     * @param modelId
     * @param vin
     * @param engineNum
     * @param regNum
     * @param purchaseDate
     */
    public void updateVehicle(Subscriber<IchebaoHttpResult<Void>> subscriber,
                              String vehicleId, String plateNum, String modelId, String vin,
                              String engineNum, String regNum, String purchaseDate) {

        // vehicleId selects the record; the other six values are sent as in addVehicle.
        icheService.updateVehicle(vehicleId, plateNum, modelId, vin, engineNum, regNum, purchaseDate)
                .compose(new IchebaoTransformer<Void>())
                .subscribe(subscriber);
    }

    /**
     * 绑定设备
     * @param subscriber
     * @param vehicleId
     * @param sn
     * @param hwId
     * @param orderId
     */
    public void bindDevice(Subscriber<IchebaoHttpResult<Device>> subscriber,
                           String vehicleId, String sn, String hwId, String orderId) {
        // Sends vehicleId, sn, hwId and orderId as query parameters; the reply's data is typed
        // Device.
        icheService.bindDevice(vehicleId, sn, hwId, orderId)
                .compose(new IchebaoTransformer<Device>())
                .subscribe(subscriber);
    }

    /**
     * 解绑设备
     * @param subscriber
     * @param sn
     */
    public void unbindDevice(Subscriber<IchebaoHttpResult<Device>> subscriber,
                           String sn) {
        // Only sn is sent; the reply is typed Device like bindDevice.
        icheService.unbindDevice(sn)
                .compose(new IchebaoTransformer<Device>())
                .subscribe(subscriber);
    }


    /**
     * 获取车辆行程
     * @param subscriber
     * @param vehicleId
     */
    public void getRecentTrips(Subscriber<IchebaoHttpResult<List<Trip>>> subscriber, String vehicleId) {
        icheService.getRecentTrips(vehicleId)
                .compose(new IchebaoTransformer<List<Trip>>())
                .subscribe(subscriber);
    }

    public void getTripsByDate(Subscriber<IchebaoHttpResult<List<Trip>>> subscriber, String vehicleId, String date) {
        // The one date goes into both start_date and end_date, so the requested range starts and
        // ends on the same value.
        icheService.getTripsByDate(vehicleId, date, date)
                .compose(new IchebaoTransformer<List<Trip>>())
                .subscribe(subscriber);
    }

    /**
     * 获取行程轨迹
     * @param subscriber
     * @param tripId
     */
    public void getTripTrack(Subscriber<IchebaoHttpResult<TripTrack>> subscriber, String tripId, String vehicleId) {
        // details, with_simple_behavior and with_start_stop are all sent true on every call.
        icheService.getTripTrack(tripId, vehicleId, true, true, true)
                .compose(new IchebaoTransformer<TripTrack>())
                .subscribe(subscriber);
    }

    /**
     * 获取行程概要
     * @param subscriber
     * @param vehicleId
     * @param startDate
     * @param endDate
     */
    public void getTripSummary(final Subscriber<TripWithEffectDates> subscriber,
                               final String vehicleId, final String startDate, final String endDate) {
        // The cache is looked up by vehicleId. concat subscribes to the cache source first and
        // first() keeps only the first list emitted, then unsubscribes, so the server request runs
        // only when the cache completes without emitting; if both complete empty, first() signals
        // NoSuchElementException.
        final TripSummaryCache tripSummaryCache = TripSummaryCache.getInstance(vehicleId);
        // cached month data first, then the server
        Observable<List<DayTrip>> dayTripsOb = Observable
                .concat(tripSummaryCache.getMonthTripObservable(startDate),
                        icheService.getTripSummary(vehicleId, startDate, endDate)
                            .compose(new IchebaoTransformer<List<DayTrip>>())
                            .map(new Func1<IchebaoHttpResult<List<DayTrip>>, List<DayTrip>>() {
                                @Override
                                public List<DayTrip> call(IchebaoHttpResult<List<DayTrip>> httpResult) {
                                    // The reply is stored, keyed by startDate, only when
                                    // DateTimeUtil reports startDate before the current month; for
                                    // the current month nothing is stored, so the next call asks
                                    // the server again.
                                    if (DateTimeUtil.isBeforeCurrentMonth(startDate)) {
                                        tripSummaryCache.putMonthTrip(startDate, httpResult.data);
                                    }
                                    // Only the trip list goes on; errorCode and messages from this
                                    // reply never reach the subscriber.
                                    return httpResult.data;
                                }
                            })
                )
                .first();

        // Insurance dates skip IchebaoTransformer and IcheResultFunc: the request runs on the io
        // scheduler and its reply is delivered on the Android main thread.
        Observable<IchebaoHttpResult<InsuranceEffectDates>> dateOb = icheService.getEffectDates(vehicleId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Each source emits one item, so zip emits one TripWithEffectDates; an error from either
        // goes to the subscriber's onError and cancels the other.
        Observable.zip(dayTripsOb, dateOb, new Func2<List<DayTrip>, IchebaoHttpResult<InsuranceEffectDates>, TripWithEffectDates>() {
            @Override
            public TripWithEffectDates call(List<DayTrip> dayTripList, IchebaoHttpResult<InsuranceEffectDates> insuranceEffectDatesIchebaoHttpResult) {
                // Only data of the dates reply is kept; its status fields are dropped.
                return new TripWithEffectDates(dayTripList, insuranceEffectDatesIchebaoHttpResult.data);
            }
        })
        .subscribe(subscriber);
    }

    /**
     * 违章查询
     * @param subscriber
     * @param plateNum
     * @param vin
     * @param engineNum
     */
    public void getViolations(Subscriber<IchebaoHttpResult<ViolationResponse>> subscriber,
                              String plateNum, String vin, String engineNum) {
        icheService.getViolations(plateNum, vin, engineNum)
                    .compose(new IchebaoTransformer<ViolationResponse>())
                    .doOnNext(new Action1<IchebaoHttpResult<ViolationResponse>>() {
                        @Override
                        public void call(IchebaoHttpResult<ViolationResponse> httpResult) {
                            // Sorts in place before the subscriber sees the result; an answer
                            // without data goes on as it is.
                            if (httpResult.data != null) httpResult.data.sort();
                        }
                    })
                    .subscribe(subscriber);
    }

    /**
     * 获取车辆品牌
     */
    public void getVehicleBrands(Subscriber<List<VehicleBrand>> subscriber) {
        // KyxResultData turns the KyxHttpResult envelope into its payload, so the subscriber
        // receives the bare brand list; the request runs on io and results arrive on the main
        // thread. The next three methods use the same chain.
        icheService.getVehicleBrands()
                .map(new KyxResultData<List<VehicleBrand>>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取车系
     * @param subscriber
     * @param brand
     */
    public void getVehicleSeries(Subscriber<List<Map<String, List<String>>>> subscriber, String brand) {
        // The payload, a list of maps from a string key to string lists, is handed over in the
        // shape Gson built.
        icheService.getVehicleSeries(brand)
                .map(new KyxResultData<List<Map<String, List<String>>>>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取车型
     * @param subscriber
     * @param brand
     * @param factory
     * @param series
     */
    public void getVehicleModels(Subscriber<Map<String, List<KyxVehicleModel>>> subscriber,
                                 String brand, String factory, String series) {
        // brand, factory and series travel as form fields in the request body, not the query
        // string, because the endpoint uses @FormUrlEncoded and @Field.
        icheService.getVehicleModels(brand, factory, series)
                .map(new KyxResultData<Map<String, List<KyxVehicleModel>>>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * modelIds goes out as one string in model_ids; any joining of several ids is done by the
     * caller.
     */
    public void getModelInfo(Subscriber<List<VehicleModel>> subscriber, String modelIds) {
        icheService.getModelInfo(modelIds)
                .map(new KyxResultData<List<VehicleModel>>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void findVehicleDetailByPlate(Subscriber<Object> subscriber, String plate) {
        // The reply is declared Object, so Gson builds generic maps and lists and nothing checks a
        // status or unwraps a payload.
        icheService.findVehicleDetailByPlate(plate)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getTripsInfoByTripId(Subscriber<IchebaoHttpResult<Trip>> subscriber, String tripId) {
        // The subscriber gets the full IchebaoHttpResult<Trip>; scheduling is set here instead of
        // through IchebaoTransformer, and IcheResultFunc is not applied.
        icheService.getTripsInfoByTripId(tripId)

                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private static class IchebaoServerHolder {
        private static final IchebaoServer INSTANCE = new IchebaoServer();
    }

}
