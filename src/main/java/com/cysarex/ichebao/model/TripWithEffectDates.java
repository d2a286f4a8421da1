/*
 * Pairs a list of day trips with insurance effect dates so the two travel as one value. The
 * constructor stores the given references as they are.
 */
package com.cysarex.ichebao.model;

import com.cysarex.ichebao.model.summary.DayTrip;

import java.util.List;

public class TripWithEffectDates {

    public List<DayTrip> dayTrips;

    public InsuranceEffectDates insuranceEffectDates;

    public TripWithEffectDates(List<DayTrip> dayTrips, InsuranceEffectDates insuranceEffectDates) {
        this.dayTrips = dayTrips;
        this.insuranceEffectDates = insuranceEffectDates;
    }
}
