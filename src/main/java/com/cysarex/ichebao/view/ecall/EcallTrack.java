/*
 * Holds one track point, with the coordinates stored as decimal strings and speed and time cut to
 * ints.
 */
package com.cysarex.ichebao.view.ecall;

public class EcallTrack {
    public String longitude;
    public String latitude;
    public String altitude;
    public int speed;
    public int time;

    /**
     * A null argument throws on unboxing. intValue keeps only the low 32 bits of time, so values
     * above Integer.MAX_VALUE wrap.
     */
    public EcallTrack(Double longitude, Double latitude, Double altitude, Float speed, Long time) {
        this.longitude = longitude.toString();
        this.latitude = latitude.toString();
        this.altitude = altitude.toString();
        this.speed = speed.intValue();
        this.time = time.intValue();
    }
}
