/*
 * One point of a driving track, with speed and event type, storing raw WGS coordinates and
 * separate display coordinates. gpsTransform derives the display values through
 * GPSCorrection.transform, and the getters return only those.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;
import com.cysarex.ichebao.map.GPSCorrection;

public class TrackPoint {
    public static final int T_ENGINE_ON = 0;
    public static final int T_ENGINE_OFF = 1;
    public static final int T_BRAKE = 2;
    public static final int T_ACCELERATE = 1;
    public static final int T_TURN = 4;

    /**
     * Raw coordinates from JSON; points created by the no-argument constructor report 0 from the
     * getters until gpsTransform is called.
     */
    @SerializedName(value = "lat")
    private double wgsLat;
    @SerializedName(value = "lng")
    private double wgsLng;
    private double showLat;
    private double showLng;
    public int speed;
    public int type;

    public TrackPoint() {
    }

    public TrackPoint(double wgsLat, double wgsLng) {
        this.wgsLat = wgsLat;
        this.wgsLng = wgsLng;
        gpsTransform();
    }

    public double getLng() {
        return showLng;
    }

    public double getLat() {
        return showLat;
    }


    public void gpsTransform() {
        double[] latLng = GPSCorrection.transform(wgsLat, wgsLng);
        // If transform yields null or an array that is not two long, the previous display values
        // stay, which is 0 for a fresh point.
        if (latLng != null && latLng.length == 2) {
            showLat = latLng[0];
            showLng = latLng[1];
        }
    }
}
