/*
 * One GPS sample: latitude, longitude, speed and direction.
 */
package com.cysarex.ichebao.model;

public class GpsNode {
    public double lat;
    public double lng;
    public float speed;
    public float direction;
}
