/*
 * Opens external map apps through the androidamap and baidumap URI schemes and converts points
 * between the GCJ-02 and BD-09 systems named in the code. startMap parses a geo: string, treats
 * its point as BD-09 and converts it with bdDecrypt. It then tries the androidamap scheme and
 * falls back to the baidumap scheme with the original point. Each launcher joins its query from a
 * HashMap, so parameter order follows hash iteration. Each returns false when no installed
 * activity resolves the intent.
 */
package com.cysarex.ichebao.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MapUtil {
    /**
     * Shared by the sine and cosine correction terms of all three coordinate converters.
     */
    private static final double x_pi = 52.35987755982988;

    // geoLocation format: geo:lat,lon?q=name
    public static boolean startMap(Context context, String geoLocation) {
        final String GEO_PREFIX = "geo:";
        if (geoLocation == null || !geoLocation.startsWith(GEO_PREFIX)) {
            return false;
        }
        try {
            String geo = geoLocation.substring(GEO_PREFIX.length());
            // Splits "39.9,116.4?q=Home" into "39.9,116.4" and "q=Home", dropping any empty
            // pieces.
            List<String> infos = Lists.newArrayList(Splitter.on("?").omitEmptyStrings().split(geo));
            List<String> coordinate = Lists.newArrayList(Splitter.on(",").split(infos.get(0)));
            double lat = Double.parseDouble(coordinate.get(0));
            double lon = Double.parseDouble(coordinate.get(1));
            // substring(2) drops the leading "q=" and leaves "Home". A missing name part throws,
            // which makes the method return false.
            String name = infos.get(1).substring(2);
            // The input point is taken as BD-09 and converted to GCJ-02 for the androidamap
            // scheme, with dev set to 0.
            Pair<Double, Double> gcj02 = MapUtil.bdDecrypt(lat, lon);
            boolean result = MapUtil.startAmap(context, name, gcj02.first, gcj02.second, false);
            if (!result) {
                // The fallback keeps the unconverted point and marks it as bd09ll.
                return MapUtil.startBaiduMap(context, name, lat, lon, true);
            }
            return result;
        } catch (Exception e) {
            // Any parse error, missing part or launch exception yields false.
            return false;
        }
    }

    public static boolean startAmapNavigation(Context context, String poi, final double lat, final double lon, boolean dev) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        HashMap<String, String> params = Maps.newHashMap();
        getAppName(context);

        // Uri.encode escapes the name so that spaces, & or = inside it cannot split the joined
        // query.
        params.put("poiname", Uri.encode(poi));
        // Locale.US keeps a dot as the decimal separator, and six decimals are written, so 39.9
        // becomes 39.900000.
        params.put("lat", String.format(Locale.US, "%.6f", lat));
        params.put("lon", String.format(Locale.US, "%.6f", lon));
        params.put("dev", dev ? "1" : "0");
        params.put("style", "0");
        intent.setData(Uri.parse("androidamap://navi?" + Joiner.on("&").withKeyValueSeparator("=").join(params)));
        // resolveActivityInfo returns null when no app handles the scheme, so the method returns
        // false instead of calling startActivity.
        if (intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags()) != null) {
            context.startActivity(intent);
            return true;
        } else {

            return false;
        }

    }

    public static boolean startBaiduMapNavigation(Context context, final double lat, final double lon) {
        Intent intent = new Intent();
        Pair<Double, Double> latlon = gcj02_To_Bd09(lat, lon);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HashMap<String, String> params = Maps.newHashMap();
        getAppName(context);
        params.put("location", String.format(Locale.US, "%.6f,%.6f", latlon.first, latlon.second));
        intent.setData(Uri.parse("baidumap://map/navi?" + Joiner.on("&").withKeyValueSeparator("=").join(params)));
        if (intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags()) != null) {
            context.startActivity(intent);

            return true;
        } else {

            return false;
        }

    }

    /**
     * Forward conversion that adjusts the point's distance from the origin and its angle by small
     * sine and cosine terms. It then adds fixed offsets of 0.006 to latitude and 0.0065 to
     * longitude. bdEncrypt computes the same values.
     */
    public static Pair<Double, Double> gcj02_To_Bd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lat = z * Math.sin(theta) + 0.006;
        double bd_lon = z * Math.cos(theta) + 0.0065;
        return Pair.create(bd_lat, bd_lon);
    }


    public static boolean startAmap(Context context, String poi, final double lat, final double lon, boolean dev) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HashMap<String, String> params = Maps.newHashMap();
        String packageName = getAppName(context);
        params.put("sourceApplication", packageName);
        params.put("poiname", Uri.encode(poi));
        params.put("lat", String.format(Locale.US, "%.6f", lat));
        params.put("lon", String.format(Locale.US, "%.6f", lon));
        params.put("dev", dev ? "1" : "0");
        intent.setData(Uri.parse("androidamap://viewMap?" + Joiner.on("&").withKeyValueSeparator("=").join(params)));
        if (intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags()) != null) {
            context.startActivity(intent);

            return true;
        } else {

            return false;
        }
    }

    public static boolean startBaiduMap(Context context, String poi, final double lat, final double lon, boolean bd09ll) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HashMap<String, String> params = Maps.newHashMap();
        String packageName = getAppName(context);
        params.put("src", packageName);
        params.put("coord_type", bd09ll ? "bd09ll" : "gcj02");
        params.put("title", Uri.encode(poi));
        params.put("location", String.format(Locale.US, "%.6f,%.6f", lat, lon));
        intent.setData(Uri.parse("baidumap://map/marker?" + Joiner.on("&").withKeyValueSeparator("=").join(params)));
        if (intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags()) != null) {
            context.startActivity(intent);

            return true;
        } else {

            return false;
        }
    }

    /**
     * 获取当前运行的进程名
     */
    private static String getAppName(Context context) {
        // Finds this app's process among the running processes by matching its pid and returns its
        // name, or null when none matches.
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        int pid = android.os.Process.myPid();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info != null && info.pid == pid) {
                processName = info.processName;
                return processName;
            }
        }
        return null;
    }

    public static Pair<Double, Double> bdEncrypt(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Pair<Double, Double>(bd_lat, bd_lon);
    }

    /**
     * Inverse of bdEncrypt that removes the fixed offsets first and then applies the sine and
     * cosine corrections with the opposite sign. The corrections are evaluated on the
     * offset-removed values, so the result approximates the original point.
     */
    public static Pair<Double, Double> bdDecrypt(double bd_lat, double bd_lon) {
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new Pair<Double, Double>(gg_lat, gg_lon);
    }

}
