/*
 * Holds one lazily built InsuranceService whose client shares the WebView cookies and can send a
 * set User-Agent. Each public method builds a call, and some unwrap the KyxHttpResult to its data
 * with KyxResultData. toSubscribe then starts the call on io, with results delivered on the main
 * thread. Callers never receive the Observable, so the Subscriber they pass in is their only
 * handle to cancel.
 */
package com.cysarex.ichebao.service.insurance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cysarex.ichebao.Constant;
import com.cysarex.ichebao.model.BaobiaoClause;
import com.cysarex.ichebao.model.GBProvince;
import com.cysarex.ichebao.model.InsuranceChoiceList;
import com.cysarex.ichebao.model.InsuranceOrderForm;
import com.cysarex.ichebao.model.InsuranceOrderFormResp;
import com.cysarex.ichebao.model.InsurancePriceQuery;
import com.cysarex.ichebao.model.InsurancePriceResp;
import com.cysarex.ichebao.model.InsuranceVehicleModelSearchPage;
import com.cysarex.ichebao.model.InsuranceVehicleRegistration;
import com.cysarex.ichebao.service.iche.IcheCookieManager;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.service.kyx.KyxResultData;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Single shared Retrofit client for the insurance API. Each public call subscribes at once; calls
 * that hand the subscriber only the payload map the envelope with KyxResultData, the others pass
 * the KyxHttpResult on.
 */
public class InsuranceServer {
    /**
     * Host root, ending with a slash: the service paths start with api/, and the pay page is
     * BASE_URL + "api/auto/pay?order_id=". Read when the first request is made.
     */
    public static String BASE_URL = "https://insurance.carservice.example/";

    /**
     * In seconds, for connect, read and write.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    /**
     * Stays null until getService first runs. It is then reused, so a BASE_URL change after that
     * point is ignored.
     */
    private InsuranceService insuranceService;

    /**
     * Sent as the User-Agent of every request. Set once at app start.
     */
    private String userAgent;

    /**
     * Private, so the only instance is InsuranceServerHolder.INSTANCE.
     */
    private InsuranceServer() {
    }

    /**
     * The holder class is loaded, and the instance created, on the first call, under the JVM's
     * class-initialisation lock.
     */
    public static InsuranceServer getInstance() {
        return InsuranceServerHolder.INSTANCE;
    }

    /**
     * Takes effect on the next request even after the client exists, because the interceptor reads
     * the field on every request. Null means OkHttp's default User-Agent is sent.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Built on first use rather than in the constructor: the application takes the instance at
     * start to set the user agent, before any request is made.
     */
    private synchronized InsuranceService getService() {
        if (insuranceService == null) {
            // Interceptors run in the order added. The received-cookies one is outermost and sees
            // the final response; the stored cookies are added next, then the User-Agent.
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            // The pay page is opened in a WebView on the same host, so the session is shared
            // with the WebView cookies.
            httpClientBuilder.addInterceptor(new IcheCookieManager.ReceivedCookiesInterceptor());
            httpClientBuilder.addInterceptor(new IcheCookieManager.AddCookiesInterceptor());
            httpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // With no user agent set, the request passes on unchanged and OkHttp adds its
                    // own User-Agent.
                    if (userAgent == null) {
                        return chain.proceed(original);
                    }
                    // header() replaces any User-Agent the request already carried.
                    return chain.proceed(original.newBuilder()
                            .header("User-Agent", userAgent)
                            .build());
                }
            });

            // Constant.UNI_DATE_FORMAT is used for Date fields in both directions: in serialised
            // bodies and in parsed replies.
            Gson gson = new GsonBuilder()
                    .setDateFormat(Constant.UNI_DATE_FORMAT)
                    .create();

            insuranceService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(InsuranceService.class);
        }
        return insuranceService;
    }

    /**
     * Requests run on io and results arrive on the main thread.
     */
    private static <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        // Subscribing starts the request at once. The returned Subscription is dropped, so
        // unsubscribing the Subscriber is the way to cancel.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 查询地区编码
     */
    public void getAreaCodes(Subscriber<List<GBProvince>> subscriber, boolean onlyInsurable) {
        // KyxResultData turns the envelope into its data before the subscriber sees it. For
        // example, the subscriber receives a List<GBProvince> instead of
        // KyxHttpResult<List<GBProvince>>.
        toSubscribe(getService().getAreaCodes(onlyInsurable)
                .map(new KyxResultData<List<GBProvince>>()), subscriber);
    }

    /**
     * 查询车型
     */
    public void searchModel(Subscriber<InsuranceVehicleModelSearchPage> subscriber, String key,
                            int pageNo, int pageSize) {
        // pageNo and pageSize go straight to the service, with no bounds checked here.
        toSubscribe(getService().searchVehicleModel(key, pageNo, pageSize)
                .map(new KyxResultData<InsuranceVehicleModelSearchPage>()), subscriber);
    }

    /**
     * 查询车辆建档信息
     */
    public void queryVehicleRegistration(Subscriber<InsuranceVehicleRegistration> subscriber,
                                         String plateNo, String owner) {
        toSubscribe(getService().queryVehicleRegistration(plateNo, owner)
                .map(new KyxResultData<InsuranceVehicleRegistration>()), subscriber);
    }

    /**
     * 获取保险条款
     */
    public void getAgreement(Subscriber<List<BaobiaoClause>> subscriber, String flowId) {
        toSubscribe(getService().getAgreement(flowId)
                .map(new KyxResultData<List<BaobiaoClause>>()), subscriber);
    }

    /**
     * 创建投保流程, dates as yyyy-MM-dd
     */
    public void createInsuranceFlow(Subscriber<KyxHttpResult<InsuranceChoiceList>> subscriber,
                                    String vehicleId, String place, String owner, String phone,
                                    String certificateNo, String plateNo, String engineNo,
                                    String vin, String registerDate, String modelId,
                                    boolean isTransfer, String transferDate) {
        // The envelope is passed on whole, so the subscriber checks its status and message itself.
        // All twelve arguments are forwarded in the same order.
        toSubscribe(getService().createInsuranceFlow(vehicleId, place, owner, phone, certificateNo,
                plateNo, engineNo, vin, registerDate, modelId, isTransfer, transferDate), subscriber);
    }

    /**
     * 报价
     */
    public void queryPrice(Subscriber<KyxHttpResult<InsurancePriceResp>> subscriber,
                           InsurancePriceQuery query) {
        // query is forwarded unchanged; any Date fields in it are serialised with the Gson date
        // format above.
        toSubscribe(getService().queryPrice(query), subscriber);
    }

    /**
     * 下单
     */
    public void createOrder(Subscriber<KyxHttpResult<InsuranceOrderFormResp>> subscriber,
                            InsuranceOrderForm order) {
        // As with createInsuranceFlow, the subscriber gets the whole KyxHttpResult rather than its
        // data.
        toSubscribe(getService().createOrder(order), subscriber);
    }

    /**
     * 上传投保详情
     */
    public void updateInsuranceDetail(Subscriber<KyxHttpResult> subscriber, String id,
                                      RequestBody body) {
        // The raw KyxHttpResult leaves the payload untyped. body is forwarded as the caller built
        // it, including its content type.
        toSubscribe(getService().updateInsuranceDetail(id, body), subscriber);
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first touched, which is the first
     * getInstance call.
     */
    private static class InsuranceServerHolder {
        private static final InsuranceServer INSTANCE = new InsuranceServer();
    }
}
