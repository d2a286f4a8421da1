/*
 * Retrofit declaration of the endpoints on the app's server, turned into an implementation by
 * IchebaoServer's Retrofit. Paths are relative to IchebaoServer.BASE_URL, except where a method
 * takes @Url and the caller supplies the whole address. Every method is a POST; apart from
 * getVehicleModels and the two payment calls, values go in the query string. Methods before the
 * iche marker return KyxHttpResult or their own result types, those after it IchebaoHttpResult,
 * and each returns an Observable that sends nothing until subscribed.
 */
package com.cysarex.ichebao.service.iche;

import com.cysarex.ichebao.entity.Area;
import com.cysarex.ichebao.entity.BusinessPoi;
import com.cysarex.ichebao.model.AppVersion;
import com.cysarex.ichebao.model.DTC;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.IchePayResp;
import com.cysarex.ichebao.model.InsuranceEffectDates;
import com.cysarex.ichebao.model.InsuranceEntry;
import com.cysarex.ichebao.model.KyxVehicleModel;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.TripTrack;
import com.cysarex.ichebao.model.VehicleBrand;
import com.cysarex.ichebao.model.VehicleConditionMeta;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.model.ViolationResponse;
import com.cysarex.ichebao.model.WeatherGroup;
import com.cysarex.ichebao.model.summary.DayTrip;
import com.cysarex.ichebao.service.iche.model.TripStatListResult;
import com.cysarex.ichebao.service.iche.model.TripStatResult;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface IchebaoService {

    @POST("hdx/getCode")
    Observable<KyxHttpResult<List<DTC>>> queryDtc(@Query("code") String code);

    @POST
    Observable<KyxHttpResult<AppVersion>> checkLatestVersion(
            @Url String url, @Query("version") String version);

    /**
     * The four condition calls from here share one shape: vehicle_id in the query, a
     * VehicleConditionMeta payload in the envelope.
     */
    @POST("hdx/getVoltage")
    Observable<KyxHttpResult<VehicleConditionMeta>> getVehicleVoltage(@Query("vehicle_id") String vehicleId);

    @POST("hdx/getWaterTemperature")
    Observable<KyxHttpResult<VehicleConditionMeta>> getVehicleWaterTemp(@Query("vehicle_id") String vehicleId);

    @POST("hdx/getState")
    Observable<KyxHttpResult<VehicleConditionMeta>> getVehicleState(@Query("vehicle_id") String vehicleId);

    @POST("hdx/getLocation")
    Observable<KyxHttpResult<VehicleConditionMeta>> getVehicleLocation(@Query("vehicle_id") String vehicleId);

    /**
     * Fault codes come back as the same List<DTC> type queryDtc returns.
     */
    @POST("hdx/getFaultCode")
    Observable<KyxHttpResult<List<DTC>>> getVehicleDtc(@Query("vehicle_id") String vehicleId);

    /**
     * Takes no parameters; IchebaoServer.getVehicleBrands unwraps the payload with KyxResultData.
     */
    @POST("hdx/getModelBrands")
    Observable<KyxHttpResult<List<VehicleBrand>>> getVehicleBrands();

    /**
     * brand is sent in the query string; the Content-Type header is added as written.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @POST("hdx/getModelBrand")
    Observable<KyxHttpResult<List<Map<String, List<String>>>>> getVehicleSeries(@Query("brand") String brand);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @POST("hdx/getBrandFactorySeries")
    Observable<KyxHttpResult<Map<String, List<KyxVehicleModel>>>> getVehicleModels(
            @Field("brand") String brand,
            @Field("factory") String factory,
            @Field("series") String series);

    /**
     * Declared Object, so the reply is bound to no result class; IchebaoServer passes it on
     * untouched.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @POST("hdx/findVehicleDetailByPlate")
    Observable<Object> findVehicleDetailByPlate(@Query("plate") String plate);


    // insurance interface
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @POST("insurance/insuranceBuyUrl")
    Observable<InsuranceEntry> getInsuranceEntry(@Query("sn") String sn,
                                                 @Query("owner_phone") String ownerPhone, // 车主电话
                                                 @Query("plate_no") String plateNo);// 车牌号

    /**
     * The weekly report takes one date; the daily and monthly variants below take a start and an
     * end.
     */
    @POST("hdx/getTripsSummaryRouteWeekly")
    Observable<TripStatResult> getTripsSummaryWeekly(@Query("vehicle_id") String vehicleId, @Query("date") String date);

    /**
     * The fixed type=daily in the path is kept and Retrofit appends vehicle_id, start_date and
     * end_date after it, so one server path serves both the daily and monthly reports.
     */
    @POST("hdx/getTripsSummaryRoute?type=daily")
    Observable<TripStatListResult> getTripsSummaryDaily(@Query("vehicle_id") String vehicleId,
                                                        @Query("start_date") String startDate,
                                                        @Query("end_date") String endDate);

    /**
     * Same path with type=monthly; the range is given as start_month and end_month.
     */
    @POST("hdx/getTripsSummaryRoute?type=monthly")
    Observable<TripStatListResult> getTripsSummaryMonthly(@Query("vehicle_id") String vehicleId,
                                                          @Query("start_month") String startMonth,
                                                          @Query("end_month") String endMonth);

    @POST("hdx/getModelByIds")
    Observable<KyxHttpResult<List<VehicleModel>>> getModelInfo(@Query("model_ids") String modelIds);

    /**
     * Both payment calls take a full URL and a prebuilt RequestBody that Retrofit sends without
     * conversion, with the body's own content type; the reply is parsed as IchePayResp.
     */
    @POST
    Observable<IchePayResp> wxPayRequest(@Url String url, @Body RequestBody body);

    @POST
    Observable<IchePayResp> aliPayRequest(@Url String url, @Body RequestBody body);

    /**
     * Coordinates go out as one lnglat string, unlike the two doubles taken by login and
     * findByGps.
     */
    @POST("hdx/getWeather")
    Observable<KyxHttpResult<WeatherGroup>> getWeather(@Query("lnglat") String lnglat);


    // iche interface

    /**
     * 获取登录验证码
     * @param mobile
     * @return
     */
    @POST("user/getLoginCode")
    Observable<IchebaoHttpResult<Void>> getLoginCode(@Query("mobile") String mobile);

    /**
     * 登录
     * @param mobile
     * @param code
     * @param latitude
     * @param longitude
     * @return
     */
    @POST("user/login")
    Observable<IchebaoHttpResult<Void>> login(@Query("mobile") String mobile, @Query("code") String code,
                                              @Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * 获取系统设置
     * @return
     */
    @POST("sysConfig")
    Observable<IchebaoHttpResult<Void>> getConfig();

    /**
     * 获取城市坐标
     * @return
     */
    @POST("user/currCity")
    Observable<IchebaoHttpResult<Void>> getCity(@Query("latitude") String latitude,
                                                @Query("longitude") String longitude);

    /**
     * 获取地址信息
     * @return
     */
    @POST("area/list")
    Observable<IchebaoHttpResult<Area>> areaList(@Query("areaId") String areaId);

    /**
     * 获取使用车辆的保险信息
     * @return
     */
    @POST("hdx/findInsuranceByVehicleId")
    Observable<IchebaoHttpResult<Void>> getInsuranceByVehicleId(@Query("vehicleId") String vehicleId);

    /**
     * 获取保险位置
     * @return
     */
    @POST("business/findByGps")
    Observable<IchebaoHttpResult<BusinessPoi>> findByGps(@Query("latitude") double latitude,
                                                         @Query("longitude") double longitude,
                                                         @Query("pn") int pn);

    /**
     * The id goes out as vehicle_id, while getInsuranceByVehicleId spells it vehicleId, so
     * parameter names must be copied per endpoint.
     */
    @POST("userVehicle/findUserVehicle")
    Observable<IchebaoHttpResult<Void>> getVehicle(@Query("vehicle_id") String vehicleId);

    /**
     * 获取保险到期时间
     * @param vehicleId
     * @return
     */
    @POST("hdx/getInsuranceEffectDate")
    Observable<IchebaoHttpResult<InsuranceEffectDates>> getEffectDates(@Query("vehicle_id") String vehicleId);

    /**
     * No date range is sent; which trips count as recent is left to the server.
     */
    @POST("hdx/getRecentTrips")
    Observable<IchebaoHttpResult<List<Trip>>> getRecentTrips(@Query("vehicle_id") String vehicleId);

    /**
     * start_date and end_date bound the trips; IchebaoServer.getTripsByDate passes one value for
     * both.
     */
    @POST("hdx/getTrips")
    Observable<IchebaoHttpResult<List<Trip>>> getTripsByDate(@Query("vehicle_id") String vehicleId,
                                                             @Query("start_date") String startDate,
                                                             @Query("end_date") String endDate);

    /**
     * Each boolean is sent as the text true or false under its own query name.
     */
    @POST("hdx/getTripsTrack")
    Observable<IchebaoHttpResult<TripTrack>> getTripTrack(@Query("trip_id") String tripId,
                                                          @Query("vehicle_id") String vehicleId,
                                                          @Query("details") boolean bDetails,
                                                          @Query("with_simple_behavior") boolean bSimpleBehavior,
                                                          @Query("with_start_stop") boolean bStartStop);

    /**
     * Looks up a trip by trip_id alone, with no vehicle_id, unlike getTripTrack.
     */
    @POST("hdx/getTripsInfoByTripId")
    Observable<IchebaoHttpResult<Trip>> getTripsInfoByTripId(@Query("trip_id") String tripId);

    /**
     * 获取行程
     * @param vehicleId
     * @param startDate
     * @param endDate
     * @return
     */
    @POST("hdx/getTripsSummary")
    Observable<IchebaoHttpResult<List<DayTrip>>> getTripSummary(@Query("vehicle_id") String vehicleId,
                                                                @Query("start_date") String startDate,
                                                                @Query("end_date") String endDate);

    /**
     * 获取违章信息
     * @param plateNum
     * @param vin
     * @param engineNum
     * @return
     */
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @POST("hdx/getTrafficfines")
    Observable<IchebaoHttpResult<ViolationResponse>> getViolations(@Query("plate_num") String plateNum, @Query("vin") String vin,
                                                                   @Query("engine_num") String engineNum);

    /**
     * The six vehicle values go in the query string under snake_case names such as model_id and
     * purchase_date.
     */
    @POST("userVehicle/addUserVehicle")
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    Observable<IchebaoHttpResult<Void>> addVehicle(@Query("plate_num") String plateNum, @Query("model_id") String model_id, @Query("vin") String vin,
                                                                   @Query("engine_num") String engineNum, @Query("reg_num") String reg_num, @Query("purchase_date") String purchase_date);

    /**
     * Same query names as addVehicle, with vehicle_id first to select the record.
     */
    @POST("userVehicle/updateUserVehicle")
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    Observable<IchebaoHttpResult<Void>> updateVehicle(@Query("vehicle_id") String vehicleId, @Query("plate_num") String plateNum, @Query("model_id") String model_id, @Query("vin") String vin,
                                                                   @Query("engine_num") String engineNum, @Query("reg_num") String reg_num, @Query("purchase_date") String purchase_date);

    /**
     * Binding and unbinding both return a Device payload; binding needs vehicle_id, sn, hw_id and
     * order_id, unbinding only sn.
     */
    @POST("hdx/bindVehicle")
    Observable<IchebaoHttpResult<Device>> bindDevice(@Query("vehicle_id") String vehicleId, @Query("sn") String sn,
                                                     @Query("hw_id") String hwId, @Query("order_id") String orderId);

    @POST("hdx/unbindVehicle")
    Observable<IchebaoHttpResult<Device>> unbindDevice(@Query("sn") String sn);


    /**
     * 登出
     * @return
     */
    @POST("user/logout")
    Observable<IchebaoHttpResult<Void>> logout();
}
