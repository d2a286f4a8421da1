// Stand-in for the pandora toolkit's Version: the installed versionName and dotted version
// comparison.
package com.dt.pandora.toolkit;

import android.content.Context;
import android.content.pm.PackageManager;

public class Version {

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0, so "1.2" equals
     * "1.2.0" and "1.10" is newer than "1.9". Returns &gt;0 when v1 is newer, &lt;0 when older, 0 when equal.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    // Leading digits of a part ("3-beta" gives 3); none gives 0.
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
