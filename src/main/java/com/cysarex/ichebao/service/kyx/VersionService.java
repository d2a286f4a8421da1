/*
 * Holds the version check and the file download. Both take a full URL on every call instead of a
 * fixed path.
 */
package com.cysarex.ichebao.service.kyx;

import com.cysarex.ichebao.model.AppVersion;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface VersionService {
    @POST
    Observable<KyxHttpResult<AppVersion>> checkLatestVersion(@Url String url, @Query("version") String version);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
