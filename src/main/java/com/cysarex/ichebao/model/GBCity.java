/*
 * Serializable city record with its province, ordered alphabetically by pinyin; compareTo needs a
 * non-null pinyin on both sides.
 */
package com.cysarex.ichebao.model;

import java.io.Serializable;

public class GBCity implements Comparable<GBCity>, Serializable {
    public long code;
    public String name;
    public String pinyin;
    public String provinceName;
    public long provinceCode;

    @Override
    public int compareTo(GBCity c) {
        return pinyin.compareTo(c.pinyin);
    }
}
