/*
 * Wraps one AMap LatLng built from a latitude and a longitude and hands it out through getPoint.
 */
package com.cysarex.ichebao.map.gaode;

import com.amap.api.maps.model.LatLng;

public class KyxLatLng {
    private LatLng point;

    public KyxLatLng(double lat, double lng) {
        point = new LatLng(lat, lng);
    }

    public LatLng getPoint() {
        return point;
    }
}
