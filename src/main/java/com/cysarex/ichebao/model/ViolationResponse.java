/*
 * Wraps a list of violations together with the vehicle identifiers they belong to, and offers an
 * in-place sort by time and a split by the cleaned flag.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ViolationResponse implements Serializable {
    @SerializedName("records")
    public List<Violation> records = new ArrayList<Violation>();

    @SerializedName("vin")
    public String vin;

    @SerializedName("engine_num")
    public String engineNum;

    @SerializedName("reg_num")
    public String regNum;

    @SerializedName("plate_num")
    public String plateNum;

    public void sort() {
        // The pattern and the UTC zone must match the happenTime text. One formatter is created
        // per sort call and shared by every comparison in that call.
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));

        // newest first
        Comparator<Violation> c = new Comparator<Violation>() {
            @Override
            public int compare(Violation lhs, Violation rhs) {
                long lhsTime = getDateFromViolation(lhs, f);
                long rhsTime = getDateFromViolation(rhs, f);
                // Swapping the arguments gives newest-first order. A record whose time fails to
                // parse counts as 0, so it sorts last.
                return Long.compare(rhsTime, lhsTime);
            }
        };

        Collections.sort(records, c);

    }

    public List<Violation> getUncleanedViolations() {
        // Returns null rather than an empty list when records is null. Records with a cleaned
        // value other than 0 or 1 appear in neither this list nor getCleanedViolations.
        if (records == null) return null;
        List<Violation> result = new ArrayList<Violation>();
        for (Violation v : records) {
            if (v.cleaned == 0) {
                result.add(v);
            }
        }
        return result;
    }

    public List<Violation> getCleanedViolations() {
        if (records == null) return null;
        List<Violation> result = new ArrayList<Violation>();
        for (Violation v : records) {
            if (v.cleaned == 1) {
                result.add(v);
            }
        }
        return result;
    }

    /**
     * Any parse failure, including a null happenTime, maps to 0 instead of propagating.
     */
    private long getDateFromViolation(Violation v, SimpleDateFormat f) {
        try {
            Date d = f.parse(v.happenTime);
            return d.getTime();
        }
        catch (Exception ex) {
            return 0;
        }
    }
}
