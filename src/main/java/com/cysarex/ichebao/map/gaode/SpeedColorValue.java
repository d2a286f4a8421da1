/*
 * Names speed bands for drawing a track, and each band holds its colour as an int for Android's
 * colour APIs.
 */
package com.cysarex.ichebao.map.gaode;

/**
 * Track colour (ARGB) per speed band in km/h, from red when standing or crawling to blue when
 * fast.
 */
public enum SpeedColorValue {
    SPEED_COLORE_0_1(0xFFE53935),
    SPEED_COLORE_1_15(0xFFFB8C00),
    SPEED_COLORE_16_30(0xFFFDD835),
    SPEED_COLORE_31_45(0xFFC0CA33),
    SPEED_COLORE_46_60(0xFF43A047),
    SPEED_COLORE_61_130(0xFF4CC3F4),
    SPEED_COLORE_131_250(0xFF3949AB);

    private int value;

    SpeedColorValue(int value) {
        this.value = value;
    }

    /**
     * Returns the colour int the constant was built with.
     */
    public int getValue() {
        return value;
    }
}
