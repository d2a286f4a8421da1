/*
 * Carries the point lists of one trip's track as read from JSON: engine start and stop points, the
 * detailed points and the behavior samples. transform runs gpsTransform on every point of each
 * list that is not null. Each call runs it again on all points.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripTrack {

    @SerializedName("trip_id")
    public String tripId;

    @SerializedName("start_stop")
    public List<TrackPoint> engineOnOffPoints;

    @SerializedName("points_detail")
    public List<TrackPoint> trackPoints;

    @SerializedName("simple_behavior")
    public List<TrackPoint> samplePoints;

    public void transform() {
        if (engineOnOffPoints != null) {
            for (TrackPoint point : engineOnOffPoints) {
                point.gpsTransform();
            }
        }
        if (trackPoints != null) {
            for (TrackPoint point : trackPoints) {
                point.gpsTransform();
            }
        }
        if (samplePoints != null) {
            for (TrackPoint point : samplePoints) {
                point.gpsTransform();
            }
        }
    }
}
