/*
 * The version service is built once, when the singleton is first used. The version check goes
 * through it with KyxResultData unwrapping and io/main-thread scheduling. Each download instead
 * builds its own client with a progress interceptor and returns a Retrofit Call, which the caller
 * must execute or enqueue.
 */
package com.cysarex.ichebao.service.kyx;

import com.cysarex.ichebao.BuildConfig;
import com.cysarex.ichebao.model.AppVersion;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Version check and APK download.
 */
public class VersionServer {
    /**
     * The version check is posted to this URL itself. Must end with a slash.
     */
    public static String BASE_URL = BuildConfig.URL_BASE_VERSION;

    /**
     * In seconds.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    /**
     * Made in the constructor, so BASE_URL is read as the Retrofit base when getInstance is first
     * called.
     */
    private VersionService versionService;

    private VersionServer() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        versionService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(VersionService.class);
    }

    public static VersionServer getInstance() {
        return VersionServerHolder.INSTANCE;
    }

    /**
     * Posts the installed version name; the subscriber gets the latest version on the main thread,
     * or null when the reply has no data.
     */
    public void checkLatestVersion(Subscriber<AppVersion> subscriber) {
        // BASE_URL is read again here on every call, unlike the Retrofit base, which was fixed in
        // the constructor.
        versionService.checkLatestVersion(BASE_URL, BuildConfig.VERSION_NAME)
                .map(new KyxResultData<AppVersion>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Each download gets its own client, so the listener hears only its own file. The callback
     * runs on OkHttp's thread, not the main thread, because it reads the streamed body.
     */
    public Call<ResponseBody> downloadFile(String url, DownloadProgressInterceptor.DownloadProgressListener listener) {
        // No write timeout is given, so OkHttp's default applies to writes.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new DownloadProgressInterceptor(listener))
                .build();
        // Retrofit.Builder needs a base URL to build, even though the download's own url is passed
        // to downloadFile.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Runs the callback directly on the thread that delivered the response.
                        // Without this executor, Retrofit on Android posts callbacks to the main
                        // looper.
                        command.run();
                    }
                })
                .build()
                .create(VersionService.class)
                .downloadFile(url);
    }

    /**
     * Holder idiom: the instance and its client are made on the first getInstance call.
     */
    private static class VersionServerHolder {
        private static final VersionServer INSTANCE = new VersionServer();
    }
}
