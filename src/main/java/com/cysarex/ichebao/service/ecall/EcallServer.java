/*
 * Lazily builds one Retrofit EcallService with Gson conversion and RxJava call adaption, and every
 * caller then shares that instance.
 */
package com.cysarex.ichebao.service.ecall;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the ecall (rescue) API. Callers add their own schedulers with
 * CommonTransformer.
 */
public class EcallServer {
    /**
     * Must end with a slash; the service paths start with healthlink-ichebao/. Read when the
     * first request is made.
     */
    public static String BASE_URL = "https://ecall.carservice.example/";

    /**
     * In seconds, applied alike to connect, read and write.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    /**
     * Stays null until the first getApiStore call. After that, changing BASE_URL has no effect on
     * it.
     */
    private static EcallService apiStore;

    /**
     * synchronized, so two threads making the first call together cannot each build a client.
     */
    public static synchronized EcallService getApiStore() {
        if (apiStore == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            apiStore = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(EcallService.class);
        }
        return apiStore;
    }
}
