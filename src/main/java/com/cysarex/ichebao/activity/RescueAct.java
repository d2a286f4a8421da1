/*
 * Shows the rescue screen, asks MyLocationService for one location when it opens and stores that
 * in UserData, and on the call button passes the best known location to RescueActivity. The
 * location arrives asynchronously, so a tap before it comes uses whatever UserData already held.
 * When that is also null, only a tip is shown.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.map.MyLocationService;
import com.cysarex.ichebao.model.UserData;

import rx.functions.Action1;

/**
 * SOS entry screen. It keeps the phone's position up to date while open; the rescue call starts
 * RescueActivity with that position as "longitude,latitude".
 */
public class RescueAct extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleView;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @OnClick(R.id.rescue_call)
    void onRescueCall() {
        // The fix taken on this screen, else the last one stored (phone, then vehicle).
        Location location = UserData.getInstance().getLastLocation();
        // Null means no location has arrived yet and none was stored, so the screen stays open and
        // only the tip appears.
        if (location == null) {
            showTip(R.string.rescue_no_location);
            return;
        }
        Intent intent = new Intent(this, RescueActivity.class);
        // Longitude comes first here although updateLastLocation takes latitude first; e.g.
        // latitude 39.9 and longitude 116.4 are sent as "116.4,39.9", so the receiver must split
        // on the comma in that order.
        intent.putExtra("longlat", location.getLongitude() + "," + location.getLatitude());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue);
        ButterKnife.bind(this);
        titleView.setText(R.string.rescue_title);

        // The subscription goes into the activity's subscription() collection, so it is held with
        // the screen's other subscriptions instead of being dropped.
        subscription().add(MyLocationService.getInstance().getOnceLocation()
                .subscribe(new Action1<AMapLocation>() {
                    @Override
                    public void call(AMapLocation location) {
                        UserData.getInstance().updateLastLocation(location.getLatitude(), location.getLongitude());
                    }
                }));
    }
}
