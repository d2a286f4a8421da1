/*
 * Shows the default vehicle's reported position on a map, together with a street name and a
 * navigation shortcut. getLocation fetches the vehicle state; a usable GPS node redraws the
 * marker, starts reverse geocoding and updates currentPoint. A Runnable repeats the fetch every 15
 * seconds until onDestroy removes it. The marker icon and speed bubble depend on whether the state
 * matches the running status, and the navigate button uses the last cached point and name.
 */
package com.cysarex.ichebao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quadador.framework.utils.gps.GPSLoader;
import com.quadador.framework.utils.gps.GPSLoaderHandler;
import com.cysarex.ichebao.Constant;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.map.gaode.KyxLatLng;
import com.cysarex.ichebao.map.gaode.KyxMapControl;
import com.cysarex.ichebao.model.TrackPoint;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleConditionMeta;
import com.cysarex.ichebao.model.VehicleStatus;
import com.cysarex.ichebao.rx.KyxTransformer;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.iche.IchebaoService;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.MapUtil;

import rx.Subscriber;

public class LocationAct extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleView;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.address)
    TextView addressView;

    IchebaoService service;
    KyxMapControl mapControl;

    MarkerOptions markerOptions;
    Marker positionMarker;
    /**
     * Latitude is in first and longitude in second. It stays null until the first usable fix, and
     * until then the navigation choice does nothing.
     */
    @Nullable
    private Pair<Double, Double> currentPoint;
    /**
     * Last comma-separated part of the reverse-geocoded area name. It can still be null after a
     * fix, and it is then passed on as it is.
     */
    @Nullable
    private String currentPositionName;

    /**
     * Read once in onCreate; without a default vehicle the activity closes at once.
     */
    Vehicle vehicle;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle == null) {
            // Returns before any view is inflated or bound, which is why onDestroy checks
            // addressView and mapView for null.
            finish();
            return;
        }

        setContentView(R.layout.activity_standard);
        // The standard layout holds a ViewStub that is filled with the location content before
        // binding, because the bound views live in that content.
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub);
        viewStub.setLayoutResource(R.layout.content_vehicle_locaion);
        viewStub.inflate();

        ButterKnife.bind(this);

        titleView.setText(R.string.vehicle_location);
        initMap();

        service = IchebaoServer.getInstance().getService();

        getLocation();
        // The first fetch runs immediately; the Runnable repeats it 15000 ms later and then
        // reschedules itself.
        addressView.postDelayed(runnable, 15000);
    }

    /**
     * Removing its own callbacks before posting keeps at most one pending run queued on
     * addressView.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getLocation();
            addressView.removeCallbacks(runnable);
            addressView.postDelayed(runnable, 15000);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the polling before teardown, so no fetch fires against a destroyed map.
        if (addressView != null) {
            addressView.removeCallbacks(runnable);
        }
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void initMap() {
        // The MapView needs onCreate before getMap is used; no saved state is passed in.
        mapView.onCreate(null);
        mapControl = new KyxMapControl(mapView.getMap());
        double lastLat = UserData.getInstance().getLastLat();
        double lastLng = UserData.getInstance().getLastLng();
        // A stored 0 for either coordinate counts as no stored position, so the camera keeps the
        // map default.
        if (lastLat != 0 && lastLng != 0) {
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLat, lastLng),
                    Constant.MAP_ZOOM_LEVEL));
        }

        // One MarkerOptions object is reused by every drawMark call, with its position and icon
        // set each time.
        markerOptions = new MarkerOptions();
    }

    @OnClick(R.id.tv_navi)
    void navigation() {
        new MaterialDialog.Builder(this)
                .title("选择地图")
                .items("高德地图", "百度地图")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Does nothing before the first fix. Item 0 starts Amap navigation with
                        // the place name; any other item starts Baidu Map navigation with
                        // coordinates only.
                        if (currentPoint != null) {
                            if (which == 0) {
                                MapUtil.startAmapNavigation(LocationAct.this, currentPositionName,
                                        currentPoint.first, currentPoint.second, true);
                            } else {
                                MapUtil.startBaiduMapNavigation(LocationAct.this, currentPoint.first, currentPoint.second);
                            }
                        }
                    }
                })
                .show();
    }

    public void drawMark(TrackPoint point, boolean running) {
        // Clears the previous marker and its info window, so only the newest marker stays on the
        // map.
        mapView.getMap().clear();
        KyxLatLng kyxLatLng = new KyxLatLng(point.getLat(), point.getLng());

        markerOptions.position(kyxLatLng.getPoint());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(running ? R.mipmap.ic_move : R.mipmap.ic_stop));
        positionMarker = mapView.getMap().addMarker(markerOptions);

        // Recentres at the fixed zoom on every update, so any panning by the user is undone at the
        // next 15-second poll.
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLat(), point.getLng()),
                Constant.MAP_ZOOM_LEVEL));
    }

    private void parseAddress(TrackPoint point) {
        // Longitude comes first in the query; for example lat 31.2 and lng 121.5 give
        // "121.5,31.2", which is appended to AMAP_GPS_URL.
        String location = point.getLng() + "," + point.getLat();
        String url = Constant.AMAP_GPS_URL + location;
        GPSLoader.getInstance().loadGPS(url, addressView, addressView.getId(), point.getLng(), point.getLat(),
                new GPSLoaderHandler() {
                    @Override
                    public void loadGPSFinish(boolean status, String id, String responseStr, double newLon, double newLat) {
                    }

                    @Override
                    public void updateTextViewFinish(boolean status, TextView tv, String cache_key, String areaName) {
                        if (TextUtils.isEmpty(areaName)) return;
                        if (status) {
                            // Keeps only the text after the last comma, trimmed, so "A, B, C"
                            // becomes "C"; a name with no comma is kept whole.
                            String[] addrs = areaName.split(",");
                            currentPositionName = addrs[addrs.length - 1].trim();
                            tv.setText(currentPositionName);
                        }
                    }
                });
    }

    private void getLocation() {
        Subscriber subscriber = new Subscriber<KyxHttpResult<VehicleConditionMeta>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed poll changes nothing on screen, and the next poll still runs on
                // schedule.
                ErrorUtil.getErrorMsg(e);
            }

            @Override
            public void onNext(KyxHttpResult<VehicleConditionMeta> result) {
                if (result != null && result.data != null && result.isSuccess()) {
                    // A zero latitude or longitude counts as no fix, so the marker and
                    // currentPoint keep their previous values.
                    if (result.data.gpsNode != null && result.data.gpsNode.lat != 0 && result.data.gpsNode.lng != 0) {
                        TrackPoint point = new TrackPoint(result.data.gpsNode.lat, result.data.gpsNode.lng);
                        // Case-insensitive match against the RUNNING status; a null state gives
                        // false.
                        boolean running = VehicleStatus.RUNNING.getStatus().equalsIgnoreCase(result.data.state);
                        drawMark(point, running);
                        parseAddress(point);
                        // The point is cached right away, but the place name arrives later from
                        // the loader, so for a short time they can describe different fixes.
                        currentPoint = Pair.create(result.data.gpsNode.lat, result.data.gpsNode.lng);
                        UserData.getInstance().updateVehicleLocation(result.data.gpsNode.lat, result.data.gpsNode.lng);
                        // drawMark has just replaced positionMarker, so the bubble goes on the
                        // current marker. Speed is rounded to whole km/h, so 42.6 shows as "43
                        // km/h".
                        if (positionMarker != null && running) {
                            positionMarker.setTitle("车速");
                            positionMarker.setSnippet(String.format("%.0f km/h", result.data.gpsNode.speed));
                            positionMarker.showInfoWindow();
                        }
                    }
                }
            }
        };
        subscription().add(subscriber);
        // The request uses the vehicle's getKyxVehicleId() and passes through KyxTransformer
        // before the subscriber receives it.
        service.getVehicleState(vehicle.getKyxVehicleId()).compose(new KyxTransformer<>())
                .subscribe(subscriber);
    }

}
