/*
 * Shows nearby business points on a 2D AMap map. onCreateView binds the map view, centres the
 * camera on a fixed point at zoom 16, registers this class as marker-click listener and
 * info-window adapter, and requests points near that point from IchebaoServer. The subscriber's
 * onNext replaces all markers with one per returned point and fits the camera to them. Marker taps
 * toggle a custom info window tracked by lastClicked. onDestroyView destroys the map and
 * unsubscribes the request.
 */
package com.cysarex.ichebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.entity.BusinessPoi;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.RxUtil;

import rx.Subscriber;

public class CarGuardPage extends BaseFragment implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter{

    @BindView(R.id.map)
    MapView mapView;

    AMap aMap;
    /**
     * Kept in a field so onDestroyView can unsubscribe a request that is still running.
     */
    Subscriber<IchebaoHttpResult<BusinessPoi>> subscriber;

    /**
     * Shared template, centred on the point and using the poi icon. Each addMarker call uses it,
     * then sets position and title per marker.
     */
    MarkerOptions markerOptions;
    Marker lastClicked;
    Marker geoMarker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.around_service, container, false);
        ButterKnife.bind(this,root);

        // The map view needs its lifecycle forwarded, with onCreate here and onDestroy in
        // onDestroyView. Passing null means no saved map state is restored.
        mapView.onCreate(null);
        aMap = mapView.getMap();
        LatLng latLng = new LatLng(31.11111,121.22222);
        // CameraPosition takes target, zoom 16, tilt 0 and bearing 0.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,16,0,0));
        aMap.moveCamera(update);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.poi);
        markerOptions = new MarkerOptions().anchor(0.5f,0.5f).icon(bitmapDescriptor);
        // The same fixed point that centres the camera is used as the search centre.
        getPois(latLng.latitude,latLng.longitude);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        RxUtil.unsubscribe(subscriber);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap on the marker already opened hides its window and consumes the click. lastClicked
        // is cleared, so the next tap on that marker opens it again.
        if(lastClicked!=null&&marker==lastClicked){
            marker.hideInfoWindow();
            lastClicked = null;
            return true;
        }
        marker.showInfoWindow();
        lastClicked = marker;
        // Returning false leaves the click to the map's default handling as well, after the window
        // has been shown.
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Null here is fine because getInfoWindow supplies the whole window view.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated on each call. The snippet is hidden, so only the title shows;
        // markers get no snippet in onNext anyway.
        View window = getLayoutInflater(null).inflate(R.layout.poi_window,null);
        TextView title= (TextView) window.findViewById(R.id.title);
        title.setText(marker.getTitle());
        TextView snippet= (TextView) window.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
        snippet.setVisibility(View.GONE);
        return window;
    }

    private void getPois(double lat, double lng){
        subscriber = new Subscriber<IchebaoHttpResult<BusinessPoi>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(IchebaoHttpResult<BusinessPoi> ichebaoHttpResult) {
                // Clearing first removes every earlier marker, so a repeated result does not stack
                // duplicates. It runs even when the result or its list is null, which leaves the
                // map empty.
                aMap.clear();
                if(ichebaoHttpResult!=null&&ichebaoHttpResult.list!=null){
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    for(BusinessPoi businessPoi:ichebaoHttpResult.list){
                        Marker marker = aMap.addMarker(markerOptions);
                        LatLng latLng = new LatLng(businessPoi.latitude,businessPoi.longitude);
                        marker.setPosition(latLng);
                        marker.setTitle(businessPoi.name);
                        builder.include(latLng);
                    }
                    // Fits the bounds of all added points with 10 px padding. For example, with
                    // two points the camera moves and zooms until both are in view.
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),10);
                    aMap.moveCamera(update);
                }
            }
        };
        IchebaoServer.getInstance().getBusinessPoi(subscriber,lat,lng);
    }
}
