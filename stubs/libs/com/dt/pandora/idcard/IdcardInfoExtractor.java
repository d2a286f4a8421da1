// Stand-in for the pandora toolkit's IdcardInfoExtractor: reads region codes, birthday, sex and
// age out of a Chinese resident ID number (18-digit or old 15-digit form).
package com.dt.pandora.idcard;

import java.util.Calendar;
import java.util.Date;

public class IdcardInfoExtractor {
    private static final String[] PROVINCES = {
            "11京", "12津", "13冀", "14晋", "15蒙", "21辽", "22吉", "23黑", "31沪", "32苏", "33浙",
            "34皖", "35闽", "36赣", "37鲁", "41豫", "42鄂", "43湘", "44粤", "45桂", "46琼", "50渝",
            "51川", "52贵", "53云", "54藏", "61陕", "62甘", "63青", "64宁", "65新", "71台", "81港", "82澳"};

    private String provinceId;
    private String cityId;
    private String regionId;
    private Date birthday;
    private boolean male;
    private int age;

    /**
     * An invalid number leaves every value unset (null ids and birthday, female, age 0).
     */
    public IdcardInfoExtractor(String idcard) {
        if (!new IdcardValidator().isValidatedAllIdcard(idcard)) return;
        boolean old = idcard.length() == 15;
        provinceId = idcard.substring(0, 2) + "0000";
        cityId = idcard.substring(0, 4) + "00";
        regionId = idcard.substring(0, 6);
        birthday = IdcardValidator.parseBirthday(old ? "19" + idcard.substring(6, 12) : idcard.substring(6, 14));
        // The sequence digit just before the check character (the last digit in the old form) is odd for men.
        male = (idcard.charAt(old ? 14 : 16) - '0') % 2 == 1;

        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One year less until this year's birthday is reached.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
    }

    /**
     * The one-character plate abbreviation of a 2-digit province code ("11" gives "京"), or "" for an
     * unknown code.
     */
    public static String getProvinceAbbreviation(String code) {
        for (String p : PROVINCES) {
            if (code != null && code.length() == 2 && p.startsWith(code)) return p.substring(2);
        }
        return "";
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getRegionId() {
        return regionId;
    }

    public Date getBirthday() {
        return birthday;
    }

    public boolean isMale() {
        return male;
    }

    public int getAge() {
        return age;
    }
}
