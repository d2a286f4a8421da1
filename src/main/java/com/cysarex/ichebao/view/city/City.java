/*
 * A plain city bean, serializable so it can travel in intents. Sorting orders cities by their
 * pinyin field.
 */
package com.cysarex.ichebao.view.city;

import java.io.Serializable;

/**
 * A city to pick: its name, its server id and the upper-case pinyin of the name, whose first letter
 * is the list section.
 */
public class City implements Comparable<City>, Serializable {
    private String city;
    private String cityId;
    private String firstPY;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    @Override
    public int compareTo(City c) {
        // Orders by the pinyin string alone, e.g. BEIJING before SHANGHAI. Cities with equal
        // pinyin compare as 0, and firstPY must be set on both sides.
        return firstPY.compareTo(c.firstPY);
    }
}
