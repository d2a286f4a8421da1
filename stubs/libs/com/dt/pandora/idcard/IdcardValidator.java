// Stand-in for the pandora toolkit's IdcardValidator: checks Chinese resident ID numbers, the
// 18-digit form (GB 11643, with check character) and the old 15-digit form.
package com.dt.pandora.idcard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /**
     * True for a valid 18-digit or 15-digit number.
     */
    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) return false;
        if (idcard.length() == 15) return isValidate15Idcard(idcard);
        return isValidate18Idcard(idcard);
    }

    boolean isValidate18Idcard(String idcard) {
        if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) return false;
        if (!isKnownRegion(idcard) || parseBirthday(idcard.substring(6, 14)) == null) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }

    boolean isValidate15Idcard(String idcard) {
        // The old form carries a 2-digit year of the 1900s.
        return idcard != null && idcard.matches("\\d{15}") && isKnownRegion(idcard)
                && parseBirthday("19" + idcard.substring(6, 12)) != null;
    }

    private static boolean isKnownRegion(String idcard) {
        return !IdcardInfoExtractor.getProvinceAbbreviation(idcard.substring(0, 2)).isEmpty();
    }

    /**
     * The yyyyMMdd date, or null when it is no calendar date or lies in the future.
     */
    static Date parseBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }
}
