/*
 * Serializable per-day record of a date string, mileage and a traffic fine count. TripSummaryCache
 * stores lists of these as Java-serialized files.
 */
package com.cysarex.ichebao.model.summary;

import java.io.Serializable;

public class DayTrip implements Serializable {
    public String date;
    public int mileage;
    public int trafficfines;

    @Override
    public String toString() {
        return "DayTrip{" +
                "date='" + date + '\'' +
                ", mileage=" + mileage +
                ", trafficfines=" + trafficfines +
                '}';
    }
}
