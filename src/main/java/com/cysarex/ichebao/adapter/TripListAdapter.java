/*
 * Supplies a RecyclerView list of trips. setData swaps in the list and refreshes, the create
 * methods inflate item_trip into a ViewHolder, and onBindViewHolder passes each Trip to that
 * holder's bindData. Address views start with placeholder text and are replaced when GPSLoader
 * returns a looked-up address through the holder's updateTextViewFinish. Tapping a card copies the
 * shown addresses into the trip and opens TripDetail with it. TextViewHolder is a separate holder
 * with its own fillData that also shows times, fuel, cost and a speed bar image.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadador.framework.utils.gps.GPSLoader;
import com.quadador.framework.utils.gps.GPSLoaderHandler;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.Constant;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.TripDetail;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class TripListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * setData stores the caller's list reference, so later edits to that list appear only after a
     * notify call.
     */
    public List<Trip> trips;
    private final LayoutInflater mLayoutInflater;
    private String dateFormat = "HH:mm";

    public TripListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Both onCreateViewHolder overloads and getViewHolder build the same ViewHolder, so every row
     * uses item_trip whatever its view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_trip, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_trip, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return trips == null ? 0 : trips.size();
    }

    @Override
    public int getAdapterItemCount() {
        // The adapter item count follows the same rule: no list means zero rows.
        return trips == null ? 0 : trips.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ViewHolder rows are bound; any other holder type is left as it was created.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(trips.get(position), position);
        }
    }


    /**
     * Every row gets header id 0 and, below, view type 0, so all rows share one header group and
     * one view type.
     */
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }


    /**
     * Replaces the whole list and redraws every row; passing null empties the list through the
     * null checks in the counts.
     */
    public void setData(List<Trip> trips) {
        this.trips = trips;
        notifyDataSetChanged();
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Trip getItem(int position) {
        // Returns null when no list has been set; otherwise the position must be inside the list.
        return trips == null ? null : trips.get(position);
    }


    /**
     * Row holder for item_trip. It also serves as the GPSLoader callback for its own address
     * lookups, so each result comes back to updateTextViewFinish together with the TextView to
     * fill.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements GPSLoaderHandler {
        @BindView(R.id.tv_date)
        TextView mTvDate;
        @BindView(R.id.tv_mileage)
        TextView mTvMileage;
        @BindView(R.id.textView3)
        TextView mTextView3;
        @BindView(R.id.tv_start_address)
        TextView mTvStartAddress;
        @BindView(R.id.tv_end_address)
        TextView mTvEndAddress;
        /**
         * Day-level pattern used for mTvDate; each holder has its own instance.
         */
        private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        @BindView(R.id.card_view)
        CardView mCardView;
        /**
         * Set at the end of bindData and read by onViewClicked, so a click before the first bind
         * finds no trip.
         */
        @NonNull
        Trip mTrip;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields and installs the card click listener through
            // TripListAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);

        }

        void bindData(@NonNull Trip trip, int position) {
            // The placeholder is set before the null check so a recycled holder never keeps the
            // previous trip's address when the new trip has no start position.
            mTvStartAddress.setText("暂无地址信息");

            Location startGps = trip.getStartGps();
            if (startGps != null) {
                mTvStartAddress.setText("正在获取地址...");
                // Longitude comes first; for example, longitude 10.5 and latitude 20.25 give
                // "10.5,20.25", which is appended to Constant.AMAP_GPS_URL.
                String location = startGps.getLongitude() + "," + startGps.getLatitude();
                String request = Constant.AMAP_GPS_URL + location;
                // The tag is the TextView id and the row position joined by a dash. The start and
                // end lookups of one row, and the same view in different rows, therefore get
                // different tags.
                GPSLoader.getInstance().loadGPS(request, mTvStartAddress, mTvStartAddress.getId() + "-" + position, startGps.getLongitude(), startGps.getLatitude(), this);
            }
            mTvEndAddress.setText("暂无地址信息");
            Location stopGps = trip.getStopGps();
            if (stopGps != null) {
                mTvEndAddress.setText("正在获取地址...");
                String location = stopGps.getLongitude() + "," + stopGps.getLatitude();
                String request = Constant.AMAP_GPS_URL + location;
                GPSLoader.getInstance().loadGPS(request, mTvEndAddress, mTvEndAddress.getId() + "-" + position, stopGps.getLongitude(), stopGps.getLatitude(), this);
            }
            // getMileage receives metres; for example, 12345 is shown as "12.3km".
            mTvMileage.setText(getMileage(trip.mileage) + "km");
            // A trip with no begin time shows no date, and a recycled holder keeps none.
            mTvDate.setText(trip.tripBegin == null ? "" : mSimpleDateFormat.format(trip.tripBegin));
            this.mTrip = trip;
        }

        // Converts metres to kilometres; one decimal up to 100 km, none above
        @NonNull
        private String getMileage(float v) {
            String format = "";
            v = v / 1000;
            // Zero or negative distances show "0". 100000 m gives exactly 100, which still gets
            // one decimal, "100.0". 150000 m gives 150, which exceeds 100 and is formatted without
            // decimals as "150".
            if (v <= 0) {
                format = "0";
            } else {
                if (v <= 100) {
                    format = String.format("%.1f", v);
                } else {
                    format = String.format("%.0f", v);
                }
            }

            return format;
        }


        @OnClick(R.id.card_view)
        public void onViewClicked() {
            // The detail screen receives whatever the address views show at tap time. If the
            // lookup has not finished, that may still be the loading text or the no-address
            // placeholder.
            mTrip.startAddress = mTvStartAddress.getText().toString();
            mTrip.endAddress = mTvEndAddress.getText().toString();
            Intent intent = new Intent(IchebaoApplication.getInstance(), TripDetail.class);

            intent.putExtra("trip", mTrip);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IchebaoApplication.getInstance().startActivity(intent);
        }

        /**
         * Nothing is done here; only updateTextViewFinish changes the display.
         */
        @Override
        public void loadGPSFinish(boolean success, String requestUrl, String result, double x, double y) {

        }

        @Override
        public void updateTextViewFinish(boolean success, TextView tv, String fromwhere, String result) {
            // An empty or null result always resets the view to the no-address placeholder. A
            // non-empty result with success false leaves the current text, such as the loading
            // text, unchanged.
            if (TextUtils.isEmpty(result)) {
                tv.setText("暂无地址信息");
            } else if (success) {
                // Show only the last comma-separated part of the address
                String[] asplit = result.split(",");
                // For example, "A, B, C" shows "C"; a result without commas is shown whole after
                // trimming.
                tv.setText(asplit[asplit.length - 1].trim());
            }
        }

    }

    /**
     * Row holder for a layout with times, addresses, mileage, fuel, cost and a speed bar image.
     * Its time pattern is fixed at construction, and tapping anywhere on the row opens TripDetail.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder implements GPSLoaderHandler {


        @BindView(R.id.start_time)
        TextView startTime;
        @BindView(R.id.end_time)
        TextView endTime;
        @BindView(R.id.start_address)
        TextView startAddress;
        @BindView(R.id.end_address)
        TextView endAddress;
        @BindView(R.id.mileage)
        TextView mileage;
        @BindView(R.id.fuel)
        TextView fuel;
        @BindView(R.id.cost)
        TextView cost;
        @BindView(R.id.speed_bar)
        ImageView speedBar;
        Trip mTrip;
        SimpleDateFormat sdf;

        TextViewHolder(View view, String dateFormat) {
            super(view);
            ButterKnife.bind(this, view);
            sdf = new SimpleDateFormat(dateFormat);
            // The listener reads mTrip at click time, so it opens the trip most recently passed to
            // fillData.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IchebaoApplication.getInstance(), TripDetail.class);
                    intent.putExtra("trip", mTrip);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IchebaoApplication.getInstance().startActivity(intent);
                }
            });
        }

        public void fillData(Trip trip, int position) {
            // A null trip leaves every view showing its previous content.
            if (trip == null) {
                return;
            }
            mTrip = trip;
            // Times are written only when present, so a missing begin or end time keeps whatever
            // the view showed before.
            if (trip.tripBegin != null) {
                startTime.setText(sdf.format(trip.tripBegin));
            }
            if (trip.tripEnd != null) {
                endTime.setText(sdf.format(trip.tripEnd));
            }
            // Mileage is converted from metres to kilometres before formatting; fuel economy and
            // fee are passed on as stored.
            UIFormatUtil.setTripInfo(mileage, trip.mileage / 1000);
            UIFormatUtil.setTripInfo(fuel, trip.fuelEconomy);
            UIFormatUtil.setTripInfo(cost, trip.fuelFee);
            // Without a URL the image view is not cleared and keeps its earlier image.
            if (!TextUtils.isEmpty(trip.speedBarUrl)) {
                Picasso.with(IchebaoApplication.getInstance()).load(trip.speedBarUrl).into(speedBar);
            }
            // Both addresses are reset before either lookup starts. Here the end lookup is issued
            // before the start lookup.
            startAddress.setText("暂无地址信息");
            endAddress.setText("暂无地址信息");
            Location stopGps = trip.getStopGps();
            if (stopGps != null) {
                endAddress.setText("正在获取地址...");
                String location = stopGps.getLongitude() + "," + stopGps.getLatitude();
                String request = Constant.AMAP_GPS_URL + location;
                GPSLoader.getInstance().loadGPS(request, endAddress, endAddress.getId() + "-" + position, stopGps.getLongitude(), stopGps.getLatitude(), this);
            }

            Location startGps = trip.getStartGps();
            if (startGps != null) {
                startAddress.setText("正在获取地址...");
                String location = startGps.getLongitude() + "," + startGps.getLatitude();
                String request = Constant.AMAP_GPS_URL + location;
                GPSLoader.getInstance().loadGPS(request, startAddress, startAddress.getId() + "-" + position, startGps.getLongitude(), startGps.getLatitude(), this);
            }
        }


        @Override
        public void loadGPSFinish(boolean success, String fromWhere, String result, double x, double y) {

        }

        @Override
        public void updateTextViewFinish(boolean success, TextView tv, String fromWhere, String result) {
            // An empty result resets the view to the placeholder; a failed non-empty result keeps
            // the current text; a successful one shows its last comma-separated part.
            if (TextUtils.isEmpty(result)) {
                tv.setText("暂无地址信息");
            } else if (success) {
                // Show only the last comma-separated part of the address
                String[] asplit = result.split(",");
                tv.setText(asplit[asplit.length - 1].trim());
            }
        }

    }


}
