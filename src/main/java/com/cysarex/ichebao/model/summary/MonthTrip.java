/*
 * Serializable wrapper that stores the given list of DayTrip records without copying it.
 */
package com.cysarex.ichebao.model.summary;

import java.io.Serializable;
import java.util.List;

public class MonthTrip implements Serializable {
    public List<DayTrip> dayTripList;
    public MonthTrip(List<DayTrip> dayTripList){
        this.dayTripList=dayTripList;
    }
}
