/*
 * Weather entry read from JSON; weatherDay and xcFlag take their keys from their annotations, and
 * weather and description use their field names.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

public class Weather {
    public String weather;
    public String description;

    @SerializedName("weather_day")
    public int weatherDay;

    @SerializedName("")
    public int nightType;

    @SerializedName("index_xc_flag")
    public int xcFlag;
}
