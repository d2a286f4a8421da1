// Stand-in for the AMap location SDK's AMapLocationClient: takes its fixes from the platform
// LocationManager (every enabled provider but the passive one) instead of AMap's location service.
// Without the location permission it reports nothing.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    // The SDK's default interval; the options handed to the client are not kept.
    private static final long INTERVAL = 2000;

    private final LocationManager manager;
    private AMapLocationListener listener;

    private final LocationListener relay = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        // The AMap SDK still calls back without the location permission, with a location whose
        // error code marks the missing permission; here the listener hears nothing.
        try {
            // Each enabled provider reports on its own schedule, so the listener can get several
            // fixes per interval, while the SDK sends one fix per interval from its own location
            // service.
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, INTERVAL, 0, relay, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
    }

    public void stopLocation() {
        manager.removeUpdates(relay);
    }

    /** Stops locating for good; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest fix any provider holds, or null. */
    public AMapLocation getLastKnownLocation() {
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return last == null ? null : new AMapLocation(last);
    }
}
