/*
 * Links OkHttp to the WebView cookie store in two directions. One interceptor copies each
 * response's Set-Cookie headers into CookieManager, and the other writes the stored cookies back
 * as the request's Cookie header. sync and clear branch on API level: they use CookieManager from
 * Lollipop on and CookieSyncManager before it.
 */
package com.cysarex.ichebao.service.iche;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the cookies of the aiche API in the WebView CookieManager, so OkHttp requests and the web
 * pages share one session and it survives a restart. Cookies are stored and looked up by the
 * request URL; the cookie's own domain and path attributes decide which pages see it.
 */
public class IcheCookieManager {

    /**
     * Stores every Set-Cookie header of a response.
     */
    public static class ReceivedCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            List<String> cookies = response.headers("Set-Cookie");
            // A response without Set-Cookie skips both the store and the sync.
            if (!cookies.isEmpty()) {
                // response.request() is the request that produced this response, so after a
                // redirect the cookies are stored under the final URL.
                String url = response.request().url().toString();
                CookieManager cookieManager = CookieManager.getInstance();
                for (String cookie : cookies) {
                    cookieManager.setCookie(url, cookie);
                }
                // Syncs once after all the response's cookies are set, not once per cookie.
                sync();
            }
            return response;
        }
    }

    /**
     * Adds the stored cookies of the request URL as the Cookie header.
     */
    public static class AddCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // getCookie returns every stored cookie matching the URL as one "a=1; b=2" string,
            // which is sent as is.
            String cookie = CookieManager.getInstance().getCookie(request.url().toString());
            if (!TextUtils.isEmpty(cookie)) {
                // header() replaces any Cookie header the caller already set instead of adding a
                // second one.
                request = request.newBuilder().header("Cookie", cookie).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Writes the cookies to storage now instead of at the WebView's next sync.
     */
    public static void sync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            // CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
            // called first.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Removes all cookies, the login token included.
     */
    public static void clear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a null callback, nothing is told when the asynchronous removal ends.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        sync();
    }
}
