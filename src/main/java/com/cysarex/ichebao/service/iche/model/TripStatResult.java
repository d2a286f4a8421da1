/*
 * Single-statistic form of the list response, where "data" holds one trip statistic next to the
 * driving and green scores.
 */
package com.cysarex.ichebao.service.iche.model;

import com.google.gson.annotations.SerializedName;
import com.cysarex.ichebao.service.iche.IchebaoBaseResult;

public class TripStatResult extends IchebaoBaseResult {
    @SerializedName("data")
    public IcheTripStat tripStat;
    public int drivingScore;
    public int greenScore;
}
