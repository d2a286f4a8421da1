/*
 * One traffic violation read from JSON, each field bound to its key by annotation.
 * ViolationResponse splits records by cleaned and parses happenTime to sort them.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Violation implements Serializable {
    @SerializedName("area")
    public String area;

    @SerializedName("code")
    public String code;

    @SerializedName("city")
    public String city;

    // 0 未处理
    // 1 处理
    @SerializedName("cleaned")
    public int cleaned;

    @SerializedName("reason")
    public String reason;

    @SerializedName("money")
    public int money;

    @SerializedName("points")
    public int points;

    @SerializedName("kind_desc")
    public String kindDesc;

    /**
     * Parsed by ViolationResponse.sort with the pattern yyyy-MM-dd'T'HH:mm:ss in UTC.
     */
    @SerializedName("happen_time")
    public String happenTime;

    @SerializedName("record_id")
    public int recordId;

    @SerializedName("kind_name")
    public String kindName;

    @SerializedName("province")
    public String province;
}
