// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding through the AMap web service's
// regeo call. The service URL can be changed with the system property "amap.regeo.url"; the key is
// the manifest meta-data "com.amap.api.v2.apikey".
package com.amap.api.services.geocoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";

    // The SDK's result codes: success, network failure, unreadable answer.
    private static final int CODE_OK = 1000;
    private static final int CODE_NETWORK = 1804;
    private static final int CODE_UNKNOWN = 1900;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks the point up on a worker thread; the listener gets the answer on the main thread. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    result = new RegeocodeResult(new RegeocodeAddress(fetchAddress(query)));
                    code = CODE_OK;
                } catch (IOException e) {
                    code = CODE_NETWORK;
                } catch (JSONException e) {
                    code = CODE_UNKNOWN;
                }
                final RegeocodeResult r = result;
                final int c = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(r, c);
                        }
                    }
                });
            }
        }).start();
    }

    private String fetchAddress(RegeocodeQuery query) throws IOException, JSONException {
        LatLonPoint p = query.getPoint();
        String url = System.getProperty("amap.regeo.url", "https://restapi.amap.com/v3/geocode/regeo")
                + "?key=" + URLEncoder.encode(apiKey(), "UTF-8")
                + "&location=" + p.getLongitude() + "," + p.getLatitude()
                + "&radius=" + (int) query.getRadius();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // A service refusal, such as a bad key, is reported as the unknown-error code, while
            // the AMap SDK gives such refusals codes of their own.
            if (!"1".equals(answer.optString("status"))) {
                throw new JSONException(answer.optString("info"));
            }
            // A point with no address gets an empty array instead of a string.
            Object address = answer.getJSONObject("regeocode").opt("formatted_address");
            return address instanceof String ? (String) address : null;
        } finally {
            conn.disconnect();
        }
    }

    private String apiKey() {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String key = meta == null ? null : meta.getString("com.amap.api.v2.apikey");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
