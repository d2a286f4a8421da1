/*
 * Maps a Throwable to text for the user. HTTP errors try their JSON body first, timeouts and other
 * IO errors get network messages, and anything else gets the generic server message.
 */
package com.cysarex.ichebao.service.kyx;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Turns a request error into a message for the user.
 */
public class ErrorUtil {

    /**
     * An HTTP error gives the msg of its KyxHttpResult body when there is one. This reads the
     * error body, so it can be read only once.
     */
    public static String getErrorMsg(Throwable e) {
        if (e instanceof HttpException) {
            try {
                // A null error body, an unreadable stream or non-JSON text all throw here and fall
                // through to the generic message below.
                KyxHttpResult result = new Gson().fromJson(
                        ((HttpException) e).response().errorBody().string(), KyxHttpResult.class);
                if (result != null && !TextUtils.isEmpty(result.msg)) {
                    return result.msg;
                }
            } catch (Exception ignored) {
                // not a KyxHttpResult body
            }
            return "服务器异常";
        }
        // Checked before IOException, because SocketTimeoutException is a subclass of it.
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (e instanceof IOException) {
            return "网络连接失败,请检查网络";
        }
        return "服务器异常";
    }
}
