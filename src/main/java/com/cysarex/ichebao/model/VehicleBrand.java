/*
 * Entry in a brand list: either a brand read from JSON or a header row, told apart by type
 * (T_BRAND or T_HEAD).
 */
package com.cysarex.ichebao.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class VehicleBrand {

    public static final int T_HEAD = 1;
    public static final int T_BRAND = 0;

    public int type;

    @SerializedName("brand_py")
    public String pinyin;
    @SerializedName("brand_name")
    public String name;
    @SerializedName("brand_img")
    public String logoUrl;

    /**
     * Header rows store their title in pinyin, which leaves name and logoUrl null.
     */
    public VehicleBrand(String title, int type) {
        this.type = type;
        this.pinyin = title;
    }

    /**
     * Strips a trailing "_m" before ".jpg". For example, "logo_m.jpg" (length 10) becomes "logo"
     * plus ".jpg". Other URLs, and null or empty ones, return unchanged.
     */
    public String getRawLogoUrl() {
        if (!TextUtils.isEmpty(logoUrl) && logoUrl.endsWith("_m.jpg")) {
            int len = logoUrl.length();
            return logoUrl.substring(0, len - 6) + ".jpg";
        }
        return logoUrl;
    }
}
