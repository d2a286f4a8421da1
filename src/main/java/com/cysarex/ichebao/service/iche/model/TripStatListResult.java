/*
 * Response that binds the JSON "data" array to a list of trip statistics and carries a driving
 * score and a green score.
 */
package com.cysarex.ichebao.service.iche.model;

import com.google.gson.annotations.SerializedName;
import com.cysarex.ichebao.service.iche.IchebaoBaseResult;

import java.util.List;

public class TripStatListResult extends IchebaoBaseResult {
    @SerializedName("data")
    public List<IcheTripStat> tripStats;
    public int drivingScore;
    public int greenScore;
}
