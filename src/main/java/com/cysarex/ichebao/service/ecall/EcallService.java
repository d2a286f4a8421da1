/*
 * Retrofit endpoints for a vehicle's user form and its cases, each returning an Observable of
 * KyxHttpResult. The user form is read with GET, created with POST and updated with PUT, all on
 * the same vehicle path, and the map's entries are sent as form fields. Cases are created per
 * vehicle, and their status lists are fetched by case id.
 */
package com.cysarex.ichebao.service.ecall;

import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.view.ecall.CaseBean;
import com.cysarex.ichebao.view.ecall.CaseStatusBean;
import com.cysarex.ichebao.view.ecall.UserFormBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface EcallService {
    @GET("healthlink-ichebao/vehicles/{vehicleId}")
    Observable<KyxHttpResult<UserFormBean>> getHealthlinkUser(@Path("vehicleId") String vehicleId);

    /**
     * Retrofit requires FormUrlEncoded for FieldMap; each map entry is sent as one form field,
     * with its value converted to a string.
     */
    @FormUrlEncoded
    @POST("healthlink-ichebao/vehicles/{vehicleId}")
    Observable<KyxHttpResult<UserFormBean>> createHealthlinkUser(@Path("vehicleId") String vehicleId, @FieldMap Map<String, Object> userinfo);

    @FormUrlEncoded
    @PUT("healthlink-ichebao/vehicles/{vehicleId}")
    Observable<KyxHttpResult<UserFormBean>> updateHealthlinkUser(@Path("vehicleId") String vehicleId,@FieldMap Map<String, Object> userinfo);

    /**
     * Each parameter becomes one accident_* form field; accident_at is sent as a plain long
     * number.
     */
    @FormUrlEncoded
    @POST("healthlink-ichebao/vehicles/{vehicleId}/cases")
    Observable<KyxHttpResult<CaseBean>> createCase(@Path("vehicleId") String vehicleId,@Field("accident_at") long at,
                                                              @Field("accident_gps") String gps, @Field("accident_trigger_type") String triggerType,
                                                              @Field("accident_speed") int speed, @Field("accident_direction") int direction,
                                                              @Field("accident_strength") int strength, @Field("accident_damaged_place") String place,
                                                              @Field("accident_track") String track);

    @GET("healthlink-ichebao/vehicles/{vehicleId}/cases")
    Observable<KyxHttpResult<List<CaseBean>>> getAllCaseList(@Path("vehicleId") String vehicleId);

    /**
     * Looked up by case id rather than by vehicle id.
     */
    @GET("healthlink-ichebao/cases/{caseId}/status")
    Observable<KyxHttpResult<List<CaseStatusBean>>> getCaseStatusList(@Path("caseId") String caseId);
}
