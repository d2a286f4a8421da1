/*
 * Holds a user's profile form as a Gson-mapped data object. Each field is bound by @SerializedName
 * to a snake_case JSON key, and the nested VehicleBean and DeviceBean map the "vehicle" and
 * "device" sub-objects, so one JSON document fills all three.
 */
package com.cysarex.ichebao.view.ecall;

import com.google.gson.annotations.SerializedName;

public class UserFormBean {


    /**
     * mobile : 你的手机号
     * name : 你的名字
     * age : 你的年纪
     * nationality : 你的国籍
     * province : 你的省份
     * city : 你的城市
     * emergency_contact : 你的紧急联系人电话
     * emergency_contact_person : 你的紧急联系人名字
     * remark : 留言
     * certificate_type : 证件类型
     * certificate_number : 证件号码
     */
    @SerializedName("id")
    public String id;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("name")
    public String name;
    /**
     * Primitive int, so a missing or null "age" key leaves 0 rather than null, and zero cannot be
     * told apart from an unset age.
     */
    @SerializedName("age")
    public int age;
    /**
     * Mapped from "gender", which the key notes above do not list.
     */
    @SerializedName("gender")
    public String gender;
    @SerializedName("nationality")
    public String nationality;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("emergency_contact")
    public String emergencyContact;
    @SerializedName("emergency_contact_person")
    public String emergencyContactPerson;
    @SerializedName("remark")
    public String remark;
    @SerializedName("certificate_type")
    public String certificateType;
    @SerializedName("certificate_number")
    public String certificateNumber;
    /**
     * Stays null when the JSON has no "vehicle" object, so callers must check it before reading
     * its fields.
     */
    @SerializedName("vehicle")
    public VehicleBean vehicle;
    @SerializedName("device")
    public DeviceBean device;
    public static class VehicleBean {
        /**
         * brand : 品牌
         * series : 车系
         * color : 车颜色
         * plate_num : 车牌号
         * vin : 车架号
         * model : 车型号
         * engine_num : 发动机号码
         * year : 车辆年份
         */
        @SerializedName("id")
        public String id;
        @SerializedName("brand")
        public String brand;
        @SerializedName("series")
        public String series;
        @SerializedName("color")
        public String color;
        @SerializedName("plate_num")
        public String plateNum;
        @SerializedName("vin")
        public String vin;
        @SerializedName("model")
        public String model;
        @SerializedName("engine_num")
        public String engineNum;
        /**
         * Mapped from the JSON key "type", which the key notes above do not list.
         */
        @SerializedName("type")
        public String type;
        @SerializedName("year")
        public String year;

    }

    public static class DeviceBean {
        /**
         * sn : 设备sn
         */
        @SerializedName("sn")
        public String sn;


    }
}
