/*
 * Vehicle registration details mapped by Gson, with the registration date as a Date and the model
 * key under the JSON name model.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InsuranceVehicleRegistration {
    public String owner;
    @SerializedName("plate_no")
    public String plate;
    @SerializedName("engine_no")
    public String engine;
    public String vin;
    public String brand;
    @SerializedName("register_date")
    public Date registrationDate;

    @SerializedName("model")
    public String modelKey;
}
