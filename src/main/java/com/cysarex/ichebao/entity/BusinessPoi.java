/*
 * Public-field holder for a business point. CarGuardPage reads its name, latitude and longitude to
 * place and title map markers.
 */
package com.cysarex.ichebao.entity;

public class BusinessPoi {
    public String id;
    public String name;
    public String icon;
    public double latitude;
    public double longitude;
    public float star;
    public String openingtime;
    public String closingtime;
}
