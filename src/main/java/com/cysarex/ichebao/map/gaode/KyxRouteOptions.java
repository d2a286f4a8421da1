/*
 * Plain input holder for KyxMapControl.addPolyLine: one or more coloured line segments, the
 * route's start and end, and optional lists of event points. Each event kind is paired with a
 * drawable resource id for its marker icon. clean() drops the lists and the endpoints so the
 * object can be refilled.
 */
package com.cysarex.ichebao.map.gaode;

import java.util.List;

public class KyxRouteOptions {

    public List<KyxLineOptions> lines;
    public List<KyxLatLng> engineOffPoints;
    public List<KyxLatLng> engineOnPoints;
    public List<KyxLatLng> hardAccelerationPoints;
    public List<KyxLatLng> hardBrakePoints;
    public List<KyxLatLng> suddenTurningPoints;
    public KyxLatLng startPoint;
    public KyxLatLng endPoint;
    public int routeEngineOffResId;
    public int routeEngineOnResId;
    public int routeHardAccelerationResId;
    public int routeHardBrakeResId;
    public int routeSuddenTurningResId;
    public int routeStartResId;
    public int routeStopResId;


    /**
     * Empties each list before nulling it, so any other holder of the same list also sees it
     * empty. Resource ids are kept.
     */
    public void clean() {
        if (lines != null) {
            lines.clear();
            lines = null;
        }
        if (engineOffPoints != null) {
            engineOffPoints.clear();
            engineOffPoints = null;
        }
        if (engineOnPoints != null) {
            engineOnPoints.clear();
            engineOnPoints = null;
        }
        if (hardAccelerationPoints != null) {
            hardAccelerationPoints.clear();
            hardAccelerationPoints = null;
        }
        if (hardBrakePoints != null) {
            hardBrakePoints.clear();
            hardBrakePoints = null;
        }
        if (suddenTurningPoints != null) {
            suddenTurningPoints.clear();
            suddenTurningPoints = null;
        }
        startPoint = null;
        endPoint = null;
    }

    /**
     * One drawn segment: color and width go straight to the AMap polyline, and the points are
     * joined in list order.
     */
    public static class KyxLineOptions {
        public int color;
        public int width;
        public List<KyxLatLng> points;
    }
}
