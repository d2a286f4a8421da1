/*
 * App-wide settings: map zoom, the reverse-geocode query prefix, on-disk cache folders, a phone
 * number, a date pattern and an app id.
 */
package com.cysarex.ichebao;

public class Constant {
    public static final int MAP_ZOOM_LEVEL = 18;
    /**
     * The string ends with location=, so a coordinate value is appended directly to it.
     */
    public static String AMAP_GPS_URL = "http://restapi" +
            ".amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&s=rsv3&location=";
    public static String DISK_APP_CACHE_PARENT_ROOT_PATH = "/quadador";
    public static String DISK_APP_PATH = "/ichebao";
    /**
     * This is computed once when the class initialises, so later reassigning the non-final parent
     * or app path does not change it or the apk and gps paths built from it.
     */
    public static String DISK_APP_CACHE_ROOT_PATH = Constant.DISK_APP_CACHE_PARENT_ROOT_PATH + Constant.DISK_APP_PATH;
    public static final String DISK_APK_PATH = Constant.DISK_APP_CACHE_ROOT_PATH + "/apk/";
    public static final String DISK_GPS_CACHE_PATH = Constant.DISK_APP_CACHE_ROOT_PATH + "/gps/";

    public static final String PHONE_NUM = "4000-000-000";
    public static final String UNI_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
