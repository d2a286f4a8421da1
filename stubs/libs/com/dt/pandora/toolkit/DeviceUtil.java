// Stand-in for the pandora toolkit's DeviceUtil: builds a User-Agent style description of the
// app and device, e.g. "Ichebao/2.1.0 (Android 15; Google Pixel 8)".
package com.dt.pandora.toolkit;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {

    public static String getDeviceDesc(Context context, String appName) {
        String desc = appName + "/" + Version.getAppVersion(context) + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
        // HTTP header values take printable ASCII only, so other characters in device names are dropped.
        return desc.replaceAll("[^\\x20-\\x7e]", "");
    }
}
