/*
 * Retrofit interface for looking up vehicle brands, series and models. Each response comes wrapped
 * in a KyxHttpResult envelope and is delivered as an Observable.
 */
package com.cysarex.ichebao.service.kyx;

import com.cysarex.ichebao.model.KyxVehicleModel;
import com.cysarex.ichebao.model.VehicleBrand;
import com.cysarex.ichebao.model.VehicleModel;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface KyxService {

    @GET("model/brands")
    Observable<KyxHttpResult<List<VehicleBrand>>> getVehicleBrands();

    //GET /model/brands/{brand}， 精简后的响应：{ "data": [{"长安": ["CS35", "CS75"]}] }
    @GET("model/brands/{brand}")
    Observable<KyxHttpResult<List<Map<String, List<String>>>>> getVehicleSeries(@Path("brand") String brand);

    /**
     * Brand, factory and series each fill one path segment. The data is a map from string keys to
     * lists of models.
     */
    @GET("model/brands/{brand}/factories/{factory}/series/{series}")
    Observable<KyxHttpResult<Map<String, List<KyxVehicleModel>>>> getVehicleModels(@Path("brand") String brand,
                                                                                            @Path("factory") String factory,
                                                                                            @Path("series") String series);


    /**
     * The whole model_ids string fills a single path segment, and the call returns a list of
     * models.
     */
    @GET("model/{model_ids}")
    Observable<KyxHttpResult<List<VehicleModel>>> getModelInfo(@Path("model_ids") String model_ids);


}
