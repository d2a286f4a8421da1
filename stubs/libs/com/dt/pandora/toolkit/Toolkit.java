// Stand-in for the pandora toolkit's Toolkit: date building, input checks (mobile and engine
// numbers), network state and APK install.
package com.dt.pandora.toolkit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class Toolkit {

    /**
     * Midnight of the given day in the default time zone; month is 0-based as DatePicker gives it.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * A mainland mobile number: 11 digits, "1" then 3-9.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * An engine number: 5 to 20 letters, digits or hyphens.
     */
    public static boolean isEngine(String engine) {
        return engine != null && engine.matches("[0-9A-Za-z-]{5,20}");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the system package installer on the APK file.
     */
    public static void installApkFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
