/*
 * Generic reply envelope that Gson fills from the server's JSON, on top of the base status fields.
 * Besides session, city and vehicle fields and a nested Url block of web links, it carries the
 * typed payload in data for a single item or in list for many. Fields a reply omits keep Java
 * defaults, null or false.
 */
package com.cysarex.ichebao.service.iche;

import com.google.gson.annotations.SerializedName;
import com.cysarex.ichebao.model.CwsInsurance;
import com.cysarex.ichebao.model.Vehicle;

import java.util.List;

public class IchebaoHttpResult<T> extends IchebaoBaseResult {
    public String token;
    public String cityId;
    public String cityName;
    public Vehicle userVehicle;
    public List<Vehicle> userVehicleList;
    public List<Vehicle> localVehicleList;
    public String mobilePhone;
    public String plate;
    public CwsInsurance insuranceOrder;
    public boolean hasNext;
    public Url urls;

    /**
     * Gson reads the JSON key carUpkeepUrl into maintenanceUrl; every other field uses its own
     * name as its key.
     */
    public static class Url {
        /**
         * 汽车保养
         */
        @SerializedName("carUpkeepUrl")
        public String maintenanceUrl;
        /**
         * 优惠洗车
         */
        public String carCleanUrl;
        /**
         * 车无忧会员
         */
        public String vipUrl;
        /**
         * 购买保险
         */
        public String insuranceUrl;
        /**
         * 绿狗服务
         */
        public String greengoUrl;
        /**
         * 我的二维码
         */
        public String myQrCodeUrl;
        /**
         * 包含全部url
         */
        public String mainUrl;
    }

    public T data;
    public List<T> list;
    public String url;
}
