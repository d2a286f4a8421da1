/*
 * Retrofit interface for the insurance calls. Every method returns an rx Observable of a
 * KyxHttpResult envelope, so subscribers either check isSuccess and read data themselves or map
 * the result through KyxResultData. The calls cover an entry lookup by device serial and owner
 * phone, creating a flow from vehicle and owner details, fetching clauses for a flow id, quoting,
 * area codes, model search, registration lookup and order creation. No request is sent until its
 * Observable is subscribed.
 */
package com.cysarex.ichebao.service.insurance;

import com.cysarex.ichebao.model.BaobiaoClause;
import com.cysarex.ichebao.model.GBProvince;
import com.cysarex.ichebao.model.InsuranceChoiceList;
import com.cysarex.ichebao.model.InsuranceEntry;
import com.cysarex.ichebao.model.InsuranceOrderForm;
import com.cysarex.ichebao.model.InsuranceOrderFormResp;
import com.cysarex.ichebao.model.InsurancePriceQuery;
import com.cysarex.ichebao.model.InsurancePriceResp;
import com.cysarex.ichebao.model.InsuranceVehicleModelSearchPage;
import com.cysarex.ichebao.model.InsuranceVehicleRegistration;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * this interface. The entry lookup sends plate_no alongside sn and owner_phone.
 */
public interface InsuranceService {
    //GET /api/trans-gates/za/entry?sn={tbox_sn}&owner_phone={phone}
    @GET("api/trans-gates/za/entry")
    Observable<KyxHttpResult<InsuranceEntry>> getInsuranceEntry(@Query("sn") String tboxSn,
                                                                @Query("owner_phone") String ownerPhone,
                                                                @Query("plate_no") String plateNo);


    //PUT /api/trans-gates/za/requests/{task_id}/details
    @PUT("api/trans-gates/za/requests/{id}/details")
    Observable<KyxHttpResult> updateInsuranceDetail(@Path("id") String id, @Body RequestBody updateModel);

    //GET /api/auto/clauses?flow_id={flow_id}
    @GET("api/auto/clauses")
    Observable<KyxHttpResult<List<BaobiaoClause>>> getAgreement(@Query("flow_id") String flowId);

    /**
     * Form-encoded POST in which each argument becomes one form field named by its annotation, and
     * is_transfer is sent as the text of the boolean. The reply data is parsed as
     * InsuranceChoiceList.
     */
    @FormUrlEncoded
    @POST("api/auto/flows")
    Observable<KyxHttpResult<InsuranceChoiceList>> createInsuranceFlow(@Field("vehicle_id") String vehicleId,
                                                                 @Field("place") String place,
                                                                 @Field("owner") String owner,
                                                                 @Field("phone") String phone,
                                                                 @Field("certificate_no") String certificateNo,
                                                                 @Field("plate_no") String plateNo,
                                                                 @Field("engine_no") String engineNo,
                                                                 @Field("vin") String vin,
                                                                 @Field("register_date") String registerDate,
                                                                 @Field("model_id") String modelId,
                                                                 @Field("is_transfer") boolean isTransfer,
                                                                 @Field("transfer_date") String transferDate);


    /**
     * The quote uses PUT and sends the whole InsurancePriceQuery as the body through the
     * configured converter, and createOrder sends InsuranceOrderForm the same way.
     * updateInsuranceDetail instead takes a prebuilt RequestBody and returns an untyped envelope.
     * searchVehicleModel pages its results through page_no and page_size.
     */
    @PUT("api/auto/quote")
    Observable<KyxHttpResult<InsurancePriceResp>> queryPrice(@Body final InsurancePriceQuery query);

    //查询地区编码
    @GET("api/auto/areas/codes")
    Observable<KyxHttpResult<List<GBProvince>>> getAreaCodes(@Query("only_insurable") boolean onlyInsurable);

    //查询车型
        @GET("api/auto/vehicles/models/search")
          Observable<KyxHttpResult<InsuranceVehicleModelSearchPage>> searchVehicleModel(@Query("query") String query,
                                                                                        @Query("page_no") int pageNo,
                                                                                        @Query("page_size")int pageSize);
    //查询车辆建档信息
    @GET("api/auto/vehicles/info/registration")
    Observable<KyxHttpResult<InsuranceVehicleRegistration>> queryVehicleRegistration(@Query("plate_no") String plateNo,
                                                                                     @Query("owner") String owner);

    //POST /api/auto/orders
    @POST("api/auto/orders")
    Observable<KyxHttpResult<InsuranceOrderFormResp>> createOrder(@Body final InsuranceOrderForm order);
}
