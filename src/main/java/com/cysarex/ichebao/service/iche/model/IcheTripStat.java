/*
 * Gson-mapped trip statistic holding mileage, fuel economy read from total_fuel_economy, and fuel
 * cost read from fuel_fee.
 */
package com.cysarex.ichebao.service.iche.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IcheTripStat implements Serializable {
    public int mileage;
    @SerializedName("total_fuel_economy")
    public float fuel;
    @SerializedName("fuel_fee")
    public float fuelFee;
}
