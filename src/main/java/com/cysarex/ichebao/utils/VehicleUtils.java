/*
 * Length limits and checks for plate, ID card and VIN input, plus a check on the owner's name.
 */
package com.cysarex.ichebao.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class VehicleUtils {
    public final static int ID_CARD_LEN = 18;
    public final static int ID_CARD_OLD_LEN = 15;

    public final static int VIN_LEN = 17;

    public final static int PLATE_WITHOUT_PROVINCE_LEN = 6;

    public static boolean isCarLicense(String carLicense) {
        // Only the length is checked, so any 7- or 8-character string passes.
        return !TextUtils.isEmpty(carLicense) && (carLicense.length() == 7 || carLicense.length() == 8);
    }

    public static boolean checkOwner(String owner) {
        if (TextUtils.isEmpty(owner)) return false;
        // The pattern is anchored, so find() succeeds only when the whole name is 2 to 5
        // characters in the range U+4E00 to U+9FA5.
        Pattern chinese = Pattern.compile("^[\u4e00-\u9fa5]{2,5}$");
        return chinese.matcher(owner).find();
    }

}
