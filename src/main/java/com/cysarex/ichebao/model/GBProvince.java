/*
 * Serializable province with its cities, ordered by pinyin; compareTo needs a non-null pinyin on
 * both sides and does not sort the cities list.
 */
package com.cysarex.ichebao.model;

import java.io.Serializable;
import java.util.List;

public class GBProvince implements Comparable<GBProvince>, Serializable {
    public long code;
    public String name;
    public String pinyin;
    public List<GBCity> cities;

    @Override
    public int compareTo(GBProvince p) {
        return pinyin.compareTo(p.pinyin);
    }
}
