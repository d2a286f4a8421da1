/*
 * Drives an AMap instance for the app's map screens: it toggles traffic, moves the camera, and
 * draws marker groups and multi-segment routes. Every marker created through the add methods is
 * kept in the markers list so destroy() can release it later, while polylines go to the map
 * untracked. addPolyLine draws all segments first, then fits the camera with an extra southern
 * margin, then places event markers and finally the start and end markers. clear() wipes the map
 * but leaves the markers list as it is.
 */
package com.cysarex.ichebao.map.gaode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the AMap click and camera listener interfaces, but every callback body is empty.
 */
public class KyxMapControl implements AMap.OnMapClickListener, AMap.OnCameraChangeListener {
    private AMap mapControl;
    /**
     * Markers added by any add method, in insertion order; only destroy() empties this list.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    public KyxMapControl(AMap mapControl) {
        this.mapControl = mapControl;
    }

    public void setTrafficEnabled(boolean isEnabled) {
        mapControl.setTrafficEnabled(isEnabled);
    }

    public boolean isTrafficEnabled() {
        return mapControl.isTrafficEnabled();
    }

    public void resetMapCenter() {
    }

    /**
     * Moves the camera at once, without animation, to the point at the given zoom level.
     */
    public void setPositionZoom(KyxLatLng cpoint, float zoom) {
        mapControl.moveCamera(CameraUpdateFactory.newLatLngZoom(cpoint.getPoint(), zoom));
    }

    /**
     * Adds one marker with a drawable resource icon and records it for destroy().
     */
    public void addMarker(KyxLatLng poi, int resourceId) {
        MarkerOptions markOptions = new MarkerOptions();
        markOptions.position(poi.getPoint());
        markOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));
        Marker marker = mapControl.addMarker(markOptions);
        markers.add(marker);
    }

    /**
     * Does the same as the public overload but takes a raw LatLng; addPolyLine uses it for the
     * event point lists.
     */
    private void addMarker(LatLng poi, int resourceId) {
        MarkerOptions markOptions = new MarkerOptions();
        markOptions.position(poi);
        markOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));
        Marker marker = mapControl.addMarker(markOptions);
        markers.add(marker);
    }

    /**
     * 添加marker
     *
     * @param moveToCenter 是否把pois移动到中心
     */
    public void addMarkerGroup(Map<KyxLatLng, Integer> pois, boolean moveToCenter) {
        // A null or empty map adds nothing and leaves the camera where it is.
        if (pois == null || pois.isEmpty()) {
            return;
        }
        // 设置图层中心点
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (KyxLatLng position : pois.keySet()) {
            // 添加overlay
            if (pois.get(position) != 0) {
                MarkerOptions markOptions = new MarkerOptions();
                markOptions.position(position.getPoint());
                markOptions.icon(BitmapDescriptorFactory.fromResource(pois.get(position)));
                Marker marker = mapControl.addMarker(markOptions);
                markers.add(marker);
            }
            boundsBuilder.include(position.getPoint());

        }
        // 以最优大小展示

        if (moveToCenter) {
            // Fits every key into view with 10 px padding; with a single key the bounds shrink to
            // that one point.
            mapControl.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 10));
        }

    }

    /**
     * Compare latitude, return nothernmost {@code LatLng} between a and b.
     *
     * @param a may be {@code null}.
     * @param b must not be {@code null}.
     * @return the latitude is bigger than the other one.
     */
    @NonNull
    private LatLng getNothernmostPoint(@Nullable LatLng a, @NonNull LatLng b) {
        // A null a means there is no earlier candidate, so b wins; on equal latitude b is
        // returned.
        if (a == null) {
            return b;
        } else {
            return a.latitude > b.latitude ? a : b;
        }
    }

    /**
     * Compare latitude, return southernmost {@code LatLng} between a and b.
     *
     * @param a may be {@code null}.
     * @param b must not be {@code null}.
     * @return the latitude is smaller than the other one.
     */
    @NonNull
    private LatLng getSouthernmostPoint(@Nullable LatLng a, @NonNull LatLng b) {
        // Mirrors getNothernmostPoint: a null a returns b, and ties also return b.
        if (a == null) {
            return b;
        } else {
            return a.latitude < b.latitude ? a : b;
        }
    }

    /**
     * Drawing order: all polylines first, then the camera fit, then the event markers, then start
     * and end last. A null options object, an empty lines list or lines without points draw
     * nothing and leave the camera where it is.
     */
    public void addPolyLine(KyxRouteOptions kyxRouteOptions) {

        if (kyxRouteOptions == null) {
            return;
        }

        // Returning here also skips the event, start and end markers.
        if (kyxRouteOptions.lines == null || kyxRouteOptions.lines.isEmpty()) {
            return;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        // Fit to the whole route.
        LatLng northPoint = null;
        LatLng southPoint = null;
        for (KyxRouteOptions.KyxLineOptions routeOption : kyxRouteOptions.lines) {
            // Segments without points are skipped entirely; they add no polyline and have no
            // effect on the bounds.
            if (routeOption.points == null || routeOption.points.isEmpty()) {
                continue;
            }
            PolylineOptions polyOptions = new PolylineOptions();
			/* 
			 * 把此轨迹线中所有节点 	添加进来 
			 */
            for (KyxLatLng point : routeOption.points) {
                polyOptions.add(point.getPoint());
                boundsBuilder.include(point.getPoint());
                northPoint = getNothernmostPoint(northPoint, point.getPoint());
                southPoint = getSouthernmostPoint(southPoint, point.getPoint());
            }

           /*
            * 添加其中一段轨迹线
			 */
            mapControl.addPolyline(polyOptions.color(
                    routeOption.color).width(routeOption.width));
        }
        // Both extremes are set together, so a null southPoint means no segment had a point, and
        // nothing is fitted or marked. Otherwise an extra point is added one full latitude span
        // south of the southernmost point. For example, a south of 30.0 and a north of 30.2 add
        // 29.8, so the route fills roughly the upper half of the view.
        if (southPoint == null) {
            return;
        }
        // Padding is not supported
        boundsBuilder.include(new LatLng(southPoint.latitude + (southPoint.latitude - northPoint.latitude),
                northPoint.longitude));

		/*
         * 添加起停时间 ,添加熄火、点火、急加速、急减速  
		 * */
        mapControl.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));

        // Event markers are placed after the camera move. A null or empty list of any kind is
        // skipped, and each kind uses its own resource id.
        if (kyxRouteOptions.engineOffPoints != null && kyxRouteOptions.engineOffPoints.isEmpty() == false) {
            for (KyxLatLng point : kyxRouteOptions.engineOffPoints) {
                addMarker(point.getPoint(), kyxRouteOptions.routeEngineOffResId);
            }
        }
        if (kyxRouteOptions.engineOnPoints != null && kyxRouteOptions.engineOnPoints.isEmpty() == false) {
            for (KyxLatLng point : kyxRouteOptions.engineOnPoints) {
                addMarker(point.getPoint(), kyxRouteOptions.routeEngineOnResId);
            }
        }
        if (kyxRouteOptions.hardBrakePoints != null && kyxRouteOptions.hardBrakePoints.isEmpty() == false) {
            for (KyxLatLng point : kyxRouteOptions.hardBrakePoints) {
                addMarker(point.getPoint(), kyxRouteOptions.routeHardBrakeResId);
            }
        }
        if (kyxRouteOptions.hardAccelerationPoints != null && kyxRouteOptions.hardAccelerationPoints.isEmpty() == false) {
            for (KyxLatLng point : kyxRouteOptions.hardAccelerationPoints) {
                addMarker(point.getPoint(), kyxRouteOptions.routeHardAccelerationResId);
            }
        }
        if (kyxRouteOptions.suddenTurningPoints != null && kyxRouteOptions.suddenTurningPoints.isEmpty() == false) {
            for (KyxLatLng point : kyxRouteOptions.suddenTurningPoints) {
                addMarker(point.getPoint(), kyxRouteOptions.routeSuddenTurningResId);
            }
        }
        // startPoint and endPoint must be non-null here, because they go through the public
        // overload, which calls getPoint().
        addMarker(kyxRouteOptions.startPoint, kyxRouteOptions.routeStartResId);
        addMarker(kyxRouteOptions.endPoint, kyxRouteOptions.routeStopResId);
    }

    /**
     * Clears everything on the map but not the markers list, which destroy() still walks
     * afterwards.
     */
    public void clear() {
        mapControl.clear();
    }

    /**
     * Destroys only the tracked markers, then empties the list, so a second call does nothing.
     */
    public void destroy() {
        int size = markers.size();
        for (int i = 0; i < size; i++) {
            markers.get(i).destroy();
        }
        markers.clear();
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }
}
