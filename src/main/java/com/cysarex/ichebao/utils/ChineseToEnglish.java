/*
 * Converts each character to pinyin with pinyin4j, so names can be compared and bucketed by
 * letter.
 */
package com.cysarex.ichebao.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of city and province names, used to sort them and to group them by first letter.
 */
public class ChineseToEnglish {

    /**
     * Each Chinese character becomes its first reading in lower case without tone, e.g. "北京"
     * gives "beijing"; other characters are kept. Never null.
     */
    public static String getPingYin(String src) {
        if (src == null) {
            return "";
        }
        // Output is lower case with no tone marks, and ü is written as v, so "绿" gives "lv".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // Works per char, so a character outside the BMP arrives as two surrogate halves. Each
        // half has no reading and is kept as it is.
        for (char c : src.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not thrown for this format
            }
            // A null result, as for letters or digits, keeps the character unchanged. For a
            // character with several readings, only the first is used.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
