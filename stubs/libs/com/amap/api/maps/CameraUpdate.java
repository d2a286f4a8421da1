// Stand-in for the AMap 3D SDK's CameraUpdate: a camera move, either to a point at a zoom or to fit
// bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    // Fitting bounds centres the camera on them. The fitting zoom depends on the rendered size,
    // which does not exist here, so the zoom is kept.
    CameraPosition apply(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, 0, 0);
        }
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, current == null ? 0 : current.zoom, 0, 0);
    }
}
