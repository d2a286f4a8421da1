/*
 * Exposes three methods to a web page's JavaScript and forwards each call unchanged to the
 * listener given at construction. Only methods marked JavascriptInterface are callable from the
 * page. WebView runs them on a background thread, so listener code that touches views must post to
 * the main thread.
 */
package com.cysarex.ichebao.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class IcbJsBridge {

    private BridgeEventListener mListener;

    public IcbJsBridge(Context context, BridgeEventListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void setRefreshEnabled(boolean enabled) {
        mListener.setRefreshEnabled(enabled);
    }

    @JavascriptInterface
    public void onVehicleDeleted(String vehicleId) {
        mListener.onVehicleDeleted(vehicleId);
    }

    @JavascriptInterface
    public void onDefaultVehicleChanged(String vehicleId) {
        mListener.onDefaultVehicleChanged(vehicleId);
    }

    public interface BridgeEventListener {
        void setRefreshEnabled(boolean enabled);

        void onVehicleDeleted(String vehicleId);

        void onDefaultVehicleChanged(String vehicleId);
    }
}
