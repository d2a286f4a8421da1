/*
 * Holds one trip's summary, filled by Gson from the JSON keys in the SerializedName annotations,
 * and Serializable so a whole trip can be passed as one value. getInstance builds a trip from
 * fixed values. getStartGps and getStopGps turn the "longitude,latitude" strings pointStart and
 * pointEnd into Location objects.
 */
package com.cysarex.ichebao.model;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Trip implements Serializable {
    @SerializedName("trip_id")
    public String tripId;
    public int mileage;
    @SerializedName("total_fuel_economy")
    public float totalFuel;
    @SerializedName("average_fuel_economy")
    public float fuelEconomy;
    @SerializedName("average_speed")
    public int speed;
    @SerializedName("driving_duration")
    public int drivingDuration;
    @SerializedName("trip_duration")
    public int duration;
    @SerializedName("highest_speed")
    public int topSpeed;
    @SerializedName("sudden_acceleration_count")
    public int suddenAccelerationCount;
    @SerializedName("sudden_brake_count")
    public int suddenBrakeCount;
    @SerializedName("sudden_turning_count")
    public int suddenTurningCount;
    @SerializedName("overspeed_count")
    public int overspeedCount;
    @SerializedName("time_trip_begin")
    public Date tripBegin;
    @SerializedName("time_trip_end")
    public Date tripEnd;
    /**
     * Starts as empty so a trip built in code keeps the NonNull contract; with no SerializedName,
     * Gson matches this field by its own name.
     */
    @NonNull
    public String startAddress = "";
    @NonNull
    public String endAddress = "";
    @SerializedName("point_trip_begin")
    public String pointStart;
    @SerializedName("point_trip_end")
    public String pointEnd;
    @SerializedName("fuel_fee")
    public float fuelFee;
    @SerializedName("speed_bar_url")
    public String speedBarUrl;

    public boolean pending;


    @NonNull
    public static Trip getInstance() {
        Trip trip = new Trip();
        trip.tripBegin = new Date();
        trip.tripEnd = new Date();
        trip.mileage = 12329;
        trip.fuelEconomy = 12.3343f;
        trip.speed = 123;
        // Longitude comes first: getStartGps reads 121.51727 as longitude and 31.27144 as
        // latitude.
        trip.pointStart = "121.51727,31.27144";
        trip.pointEnd = "120.46559,31.20857";
        trip.speedBarUrl = "http://speedbar.test.example/v1/speedbar/archived/706376839454524709.jpg";
        return trip;
    }

    @Nullable
    public Location getStartGps() {
        if (!TextUtils.isEmpty(pointStart)) {
            String[] strings = pointStart.split(",");
            if (strings.length == 2) {
                double[] pointf = new double[2];
                try {
                    pointf[0] = Double.parseDouble(strings[0]);
                    pointf[1] = Double.parseDouble(strings[1]);
                } catch (Exception e) {
                    return null;
                }
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLongitude(pointf[0]);
                location.setLatitude(pointf[1]);
                return location;
            }
        }
        return null;
    }

    @Nullable
    public Location getStopGps() {
        if (!TextUtils.isEmpty(pointEnd)) {
            String[] strings = pointEnd.split(",");
            if (strings.length == 2) {
                double[] pointf = new double[2];
                try {
                    pointf[0] = Double.parseDouble(strings[0]);
                    pointf[1] = Double.parseDouble(strings[1]);
                } catch (Exception e) {
                    return null;
                }
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLongitude(pointf[0]);
                location.setLatitude(pointf[1]);
                return location;
            }
        }
        return null;
    }
}
