/*
 * Snapshot of a vehicle's reported condition, with the latest GPS point read from latest_gps and
 * the record time from created_at.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VehicleConditionMeta {
    public String state;
    public int voltage;
    public int temperature;
    public double lat;
    public double lng;
    @SerializedName("latest_gps")
    public GpsNode gpsNode;

    @SerializedName("created_at")
    public Date date;
}
