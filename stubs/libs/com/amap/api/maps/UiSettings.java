// Stand-in for the AMap 3D SDK's UiSettings: there are no zoom controls to show or hide.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
