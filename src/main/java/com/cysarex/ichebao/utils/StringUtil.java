/*
 * Checks strings against the platform's web address pattern.
 */
package com.cysarex.ichebao.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {

    /**
     * True for a web address, with or without its scheme, e.g. "https://a.example/p" or
     * "a.example/p". A WebView reports such a title when the page has none.
     */
    public static boolean isUrl(String str) {
        // Null or empty returns false before the pattern runs, and surrounding spaces are trimmed
        // first.
        return !TextUtils.isEmpty(str) && Patterns.WEB_URL.matcher(str.trim()).matches();
    }
}
