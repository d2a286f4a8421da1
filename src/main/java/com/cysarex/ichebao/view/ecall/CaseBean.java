/*
 * Holds one case as Gson maps it from JSON: the accident, the user form, the latest status and the
 * status history. Cases sort newest first by their accident time strings, and
 * AccidentBean.getPoint turns the "longitude,latitude" gps text into a map point.
 */
package com.cysarex.ichebao.view.ecall;

import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CaseBean implements Comparable<CaseBean> {

    @SerializedName("accident")
    public AccidentBean accident;
    @SerializedName("user")
    public UserFormBean user;
    @SerializedName("latest_status_info")
    public CaseStatusBean latestStatusInfo;
    @SerializedName("status_infos")
    public List<CaseStatusBean> statusInfo;

    @Override
    public int compareTo(CaseBean caseBean) {
        // The argument is compared against this, which reverses the order. Plain string comparison
        // follows time order only if every timestamp has the same fixed-width format. A null
        // accident or happenedAt throws.
        return caseBean.accident.happenedAt.compareTo(this.accident.happenedAt);
    }

    public static class AccidentBean {
        @SerializedName("id")
        public String id;
        @SerializedName("trigger_type")
        public String triggerType;
        @SerializedName("happened_at")
        public String happenedAt;
        @SerializedName("gps")
        public String gps;  // "经度,纬度"
        @SerializedName("speed")
        public String speed;
        @SerializedName("track")
        public String track;
        @SerializedName("direction")
        public String direction;
        @SerializedName("damaged_place")
        public String damagedPlace;
        @SerializedName("impact_strength")
        public String impactStrength;
        /**
         * With no SerializedName, Gson maps this field by its own name.
         */
        public String address;

        public LatLonPoint getPoint() {
            // Example: "121.47,31.23" gives LatLonPoint(31.23, 121.47), latitude first. "1,"
            // splits to one part and returns null. Non-numeric parts throw NumberFormatException.
            if (TextUtils.isEmpty(gps) || !gps.contains(",")) return null;

            String[] ss = gps.split(",");
            if (ss.length != 2) return null;

            double lon = Double.parseDouble(ss[0]);
            double lat = Double.parseDouble(ss[1]);
            return new LatLonPoint(lat, lon);
        }
    }
}
