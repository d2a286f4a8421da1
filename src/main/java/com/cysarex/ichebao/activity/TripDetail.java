/*
 * Shows the details of one trip. onCreate reads the Trip passed in the intent, binds the views,
 * prepares the map, requests the trip's track, fills the summary labels and resolves any missing
 * addresses. The track arrives asynchronously in the subscriber's onNext, which stores it in
 * mTrack, transforms it and redraws the map. drawTrack turns the points into polyline segments
 * colored by speed, plus start, stop, engine-off and driving-event markers. Address lookups go
 * through GPSLoader, which reports back through updateTextViewFinish.
 */
package com.cysarex.ichebao.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.quadador.framework.utils.gps.GPSLoader;
import com.quadador.framework.utils.gps.GPSLoaderHandler;
import com.cysarex.ichebao.Constant;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.map.gaode.KyxLatLng;
import com.cysarex.ichebao.map.gaode.KyxMapControl;
import com.cysarex.ichebao.map.gaode.KyxRouteOptions;
import com.cysarex.ichebao.map.gaode.SpeedColorUtil;
import com.cysarex.ichebao.model.TrackPoint;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.TripTrack;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.UIFormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class TripDetail extends BaseActivity implements GPSLoaderHandler {
    @BindView(R.id.bar_title)TextView mTitle;
    @BindView(R.id.map)MapView mapView;
    @BindView(R.id.tv_date)TextView mTvDate;
    @BindView(R.id.tv_start_address)TextView mTvStartAddress;
    @BindView(R.id.tv_end_address)TextView mTvEndAddress;
    @BindView(R.id.tv_mileage)TextView mTvMileage;
    @BindView(R.id.tv_fuel)TextView mTvFuel;
    @BindView(R.id.tv_duration)TextView mTvDuration;
    @BindView(R.id.tv_cost)TextView mTvCost;
    @BindView(R.id.tv_accelerate_count)TextView mTvAccelerateCount;
    @BindView(R.id.tv_brake_count)TextView mTvBrakeCount;
    @BindView(R.id.tv_turn_count)TextView mTvTurnCount;

    /**
     * routeOptions and mapControl are created in initMap, mTrip comes from the intent, and mTrack
     * is set when the track response arrives.
     */
    KyxRouteOptions routeOptions;
    KyxMapControl mapControl;
    TripTrack mTrack;
    Trip mTrip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrip = ((Trip) getIntent().getSerializableExtra("trip"));
        // Without a trip there is nothing to show. Finishing before setContentView means the views
        // are never bound, which is why onDestroy checks mapView for null.
        if (mTrip == null){
            finish();
            return;
        }

        setContentView(R.layout.activity_trip_detail);
        ButterKnife.bind(this);
        mTitle.setText(R.string.trip_detail);
        // initMap must run before any drawing, because drawTrack uses mapControl and routeOptions.
        initMap();
        getTripTrack();
        // setCount writes the stored start and end addresses into the labels. getAddressDetail
        // then replaces an empty address with a placeholder or a lookup, so the two calls must
        // stay in this order.
        setCount();
        getAddressDetail();
    }

    /**
     * For each end of the trip that has no stored address, a placeholder is shown first. If a GPS
     * fix exists, the label switches to a loading message and GPSLoader resolves the
     * "longitude,latitude" pair appended to Constant.AMAP_GPS_URL. The suffixes "-0" and "-1" on
     * the view id give the two requests distinct ids.
     */
    private void getAddressDetail(){
        if(TextUtils.isEmpty(mTrip.startAddress)) {
            mTvStartAddress.setText("暂无地址信息");
            Location startLoc = mTrip.getStartGps();
            if(startLoc != null) {
                mTvStartAddress.setText("正在获取地址...");
                String loc = startLoc.getLongitude() + "," + startLoc.getLatitude();
                String url = Constant.AMAP_GPS_URL + loc;
                GPSLoader.getInstance().loadGPS(url, mTvStartAddress, mTvStartAddress.getId() + "-0",
                        startLoc.getLongitude(), startLoc.getLatitude(), this);
            }
        }

        if(TextUtils.isEmpty(mTrip.endAddress)) {
            mTvEndAddress.setText("暂无地址信息");
            Location endLoc = mTrip.getStopGps();
            if(endLoc != null) {
                mTvEndAddress.setText("正在获取地址...");
                String loc = endLoc.getLongitude() + "," + endLoc.getLatitude();
                String url = Constant.AMAP_GPS_URL + loc;
                GPSLoader.getInstance().loadGPS(url, mTvEndAddress, mTvEndAddress.getId() + "-1",
                        endLoc.getLongitude(), endLoc.getLatitude(), this);
            }
        }
    }

    @Override
    public void loadGPSFinish(boolean finish, String url, String allInfo, double longitude, double latitude) {
    }

    /**
     * An empty result always shows the no-address placeholder. Otherwise the label changes only
     * when finish is true, and it shows the last comma-separated part, trimmed: "a, b, Road 5"
     * becomes "Road 5". If finish is false and allInfo is non-empty, the label keeps its loading
     * text.
     */
    @Override
    public void updateTextViewFinish(boolean finish, TextView textView, String id, String allInfo) {
        if(TextUtils.isEmpty(allInfo)){
            textView.setText("暂无地址信息");
        }else{
            if(finish) {
                String[] address = allInfo.split(",");
                textView.setText(address[address.length - 1].trim());
            }
        }
    }

    /**
     * Draws from the stored track; it is called from onNext after mTrack has been set and
     * transformed.
     */
    private void drawTrack(){
        drawTrack(mTrack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView stays null when onCreate finished early for a missing trip.
        if(mapView != null){
            mapView.onDestroy();
        }
    }

    public void initMap() {
        // Null is passed rather than the saved state. Only the start and engine-off icons are set
        // once here; drawTrack picks the stop icon on each draw.
        mapView.onCreate(null);
        mapControl = new KyxMapControl(mapView.getMap());
        routeOptions = new KyxRouteOptions();
        routeOptions.routeEngineOffResId = R.mipmap.ic_end_flag;
        routeOptions.routeStartResId = R.mipmap.icon_gps_stat_xl;
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        setMapCustomStyleFile();
    }

    // Copies the bundled map style from assets into internal storage and applies it to the map.
    private void setMapCustomStyleFile() {
        String filePath = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = this.getAssets().open("style.data");
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            filePath = this.getFilesDir().getAbsolutePath();
            File file = new File(filePath+"/style.data");
            // Any earlier copy is deleted, so the file holds only this asset's bytes.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            os = new FileOutputStream(file);
            os.write(buffer);
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            try {
                if(is != null)
                    is.close();
                if(os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The style is applied from the copied file path after both streams have been closed.
        AMap amap = mapView.getMap();
        amap.setCustomMapStylePath(filePath + "/style.data");
        amap.setMapCustomEnable(true);
        amap.showMapText(true);
    }

    private void setCount() {
        // The date uses Chinese year-month-day form and is empty when tripBegin is null.
        mTvDate.setText(mTrip.tripBegin == null ? "" : new SimpleDateFormat("yyyy年MM月dd日").format(mTrip.tripBegin));

        // mileage is divided by 1000f, so 12500 is passed on as 12.5.
        UIFormatUtil.setTripInfo(mTvMileage, mTrip.mileage /1000f);
        UIFormatUtil.setTripInfo(mTvFuel, mTrip.fuelEconomy);
        UIFormatUtil.setTripInfo(mTvCost, mTrip.fuelFee);

        // Integer division truncates: a duration of 150 shows "2".
        mTvDuration.setText(String.valueOf(mTrip.duration/60));
        mTvStartAddress.setText(mTrip.startAddress);
        mTvEndAddress.setText(mTrip.endAddress);
        // Each count is placed in parentheses after its label, e.g. 3 brakes shows "急刹车(3)".
        mTvBrakeCount.setText("急刹车(" + mTrip.suddenBrakeCount + ")");
        mTvTurnCount.setText("急转弯(" + mTrip.suddenTurningCount + ")");
        mTvAccelerateCount.setText("急油(" + mTrip.suddenAccelerationCount + ")");
    }

    public void drawTrack(TripTrack track){
        // A null track leaves the map cleared. routeOptions is reused across calls, so its start
        // point, end point, lines and engineOffPoints keep their earlier values whenever this call
        // does not overwrite them.
        mapControl.clear();
        if(track == null){
            return;
        }
        List<TrackPoint> points = track.trackPoints;
        List<TrackPoint> engines = track.engineOnOffPoints;
        if (points != null && !points.isEmpty()) {
            routeOptions.lines = new ArrayList<>();
            // lastIndex is the point count, so count == lastIndex marks the final point, and the
            // final point always closes the open segment.
            int lastIndex = points.size();
            int lastColor = SpeedColorUtil.getColorBySpeed(points.get(0).speed);
            int count = 0;
            List<KyxLatLng> lines = new ArrayList<>();
            for (TrackPoint trackPoint : points) {
                count ++;
                KyxLatLng gps = new KyxLatLng(trackPoint.getLat(), trackPoint.getLng());
                lines.add(gps);
                int color = SpeedColorUtil.getColorBySpeed(trackPoint.speed);
                // Example with point colors A, A, B: points 1 and 2 extend the list. Point 3
                // changes the color, so the list [p1, p2, p3] is recorded with color A and
                // lastColor becomes B. Because point 3 is also the last point, no new list is
                // started.
                if (color != lastColor || count == lastIndex) {
                    KyxRouteOptions.KyxLineOptions lineOptions = new KyxRouteOptions.KyxLineOptions();
                    lineOptions.points = lines;
                    lineOptions.color = lastColor;
                    lineOptions.width = 12;
                    routeOptions.lines.add(lineOptions);
                    lastColor = color;
                    // A new segment starts with the boundary point, so adjacent colored lines
                    // connect. This is skipped on the last point because nothing follows it.
                    if (count < lastIndex) {
                        lines = new ArrayList<>();
                        lines.add(gps);
                    }
                } else if (count == 1) {
                    KyxRouteOptions.KyxLineOptions lineOptions = new KyxRouteOptions.KyxLineOptions();
                    lineOptions.points = lines;
                    lineOptions.color = color;
                    lineOptions.width = 12;
                    routeOptions.lines.add(lineOptions);
                }
            }

            // Start and end markers come from the first and last track points.
            routeOptions.startPoint = new KyxLatLng(points.get(0).getLat(), points.get(0).getLng());
            routeOptions.endPoint = new KyxLatLng(points.get(points.size() - 1).getLat(), points.get(points.size() - 1).getLng());
            if (engines != null && !engines.isEmpty()) {
                routeOptions.engineOffPoints = new ArrayList<>();
                for(TrackPoint point : engines){
                    // Only engine points of type 1 become engine-off markers.
                    if(point.type == 1) {
                        routeOptions.engineOffPoints.add(new KyxLatLng(point.getLat(), point.getLng()));
                    }
                }
            }
        }

        // A pending trip gets the driving flag as its stop icon, and other trips get the normal
        // stop icon. This is set before addPolyLine reads the options.
        if(mTrip.pending){
            routeOptions.routeStopResId = R.mipmap.ic_driving_flag;
        }else{
            routeOptions.routeStopResId = R.mipmap.icon_gps_xl;
        }
        // The polyline is skipped when lines has never been built, that is, when no call so far
        // had track points.
        if(routeOptions != null && routeOptions.lines != null)
            mapControl.addPolyLine(routeOptions);

        List<TrackPoint> samplePoints = track.samplePoints;
        if (samplePoints != null && !samplePoints.isEmpty()){
            // Sample points are added straight to the map as markers. Types 1, 2 and 4 select the
            // accelerate, brake and turn icons; any other type gets no icon set here.
            for (TrackPoint trackPoint : samplePoints) {
                KyxLatLng point = new KyxLatLng(trackPoint.getLat(), trackPoint.getLng());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(point.getPoint());
                if(trackPoint.type == 1)
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_accelarate));
                else if (trackPoint.type == 2)
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_brake));
                else if (trackPoint.type == 4)
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_turn));
                mapView.getMap().addMarker(markerOptions);
            }
        }
    }

    private void getTripTrack(){
        Subscriber<IchebaoHttpResult<TripTrack>> subscriber = new Subscriber<IchebaoHttpResult<TripTrack>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are only shown as a tip, and the map keeps whatever was drawn before.
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(IchebaoHttpResult<TripTrack> result) {
                mTrack = result.data;
                // A response without data leaves the map untouched.
                if(mTrack != null) {
                    mTrack.transform();
                    drawTrack();
                }
            }
        };
        if(mTrip.tripId == null){
            // A missing tripId is only logged; the request is still sent with null.
            Log.i("test","tripId == null");
        }
        // The subscriber is added to subscription() before the request starts.
        subscription().add(subscriber);
        IchebaoServer.getInstance().getTripTrack(subscriber, mTrip.tripId,
                UserData.getInstance().getDefaultVehicle().getKyxVehicleId());
    }

    /**
     * Called through the debounced listener that the view binding attaches to the left bar view.
     */
    @OnClick(R.id.bar_left)
    void onBack(){
        finish();
    }
}
