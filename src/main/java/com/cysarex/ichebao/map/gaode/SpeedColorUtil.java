/*
 * Maps an integer speed to a track color by bucket, using SpeedColorValue entries for every speed
 * below 251.
 */
package com.cysarex.ichebao.map.gaode;

import android.graphics.Color;

public class SpeedColorUtil {
    public static int getColorBySpeed(int speed) {
        if (speed < 1) {
            return SpeedColorValue.SPEED_COLORE_0_1.getValue();
        } else if (speed >= 1 && speed <= 15) {
            return SpeedColorValue.SPEED_COLORE_1_15.getValue();
        } else if (speed >= 16 && speed <= 30) {
            return SpeedColorValue.SPEED_COLORE_16_30.getValue();
        } else if (speed >= 31 && speed <= 45) {
            return SpeedColorValue.SPEED_COLORE_31_45.getValue();
        } else if (speed >= 46 && speed <= 60) {
            return SpeedColorValue.SPEED_COLORE_46_60.getValue();
        } else if (speed >= 61 && speed <= 130) {
            return SpeedColorValue.SPEED_COLORE_61_130.getValue();
        } else if (speed >= 131 && speed <= 250) {
            return SpeedColorValue.SPEED_COLORE_131_250.getValue();
        }
        // Only speeds above 250 reach this line, since the ranges are contiguous for ints. For
        // example, 15 gives the 1–15 color, 16 the 16–30 color, and 0 or any negative speed the
        // lowest bucket.
        return Color.parseColor("#4CC3F4");
    }
}
