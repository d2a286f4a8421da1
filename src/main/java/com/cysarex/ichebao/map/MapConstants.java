/*
 * Maps an average speed to a route-line color on a red-to-green scale, and holds the line width.
 */
package com.cysarex.ichebao.map;

import android.graphics.Color;

public class MapConstants {
    public static final int LINE_WIDTH = 12;

    private static String[] colors = {
            "#FF0000", "#FF0000", "#FF0000", "#FF0000", "#FF0000", "#FF0000", "#FF0600",
            "#FF0F00", "#FF1A00", "#FF2700", "#FF3500", "#FF4300", "#FF5200", "#FF6100",
            "#FF6F00", "#FF7D00", "#FF8900", "#FF9700", "#FFA600", "#FFB400", "#FFC300",
            "#FFD000", "#FFDD00", "#FFE900", "#FFF300", "#FFFB00", "#F2FF00", "#DDFF00",
            "#C3FF00", "#A5FF00", "#86FF00", "#66FF00", "#47FF00", "#2CFF00", "#14FF00",
            "#03FF00", "#00FF00", "#00FF00", "#00FF00", "#00FF00",
    };

    /**
     * Each whole speed value indexes the 40-entry table directly, clamped at both ends. For
     * example, -5 gives index 0 (#FF0000), 15 gives #FF7D00, and 100 gives index 39 (#00FF00).
     */
    public static int getColor(int averageSpeed) {
        int searchIndex = 0;
        if (averageSpeed < 0) {
            searchIndex = 0;
        } else if (averageSpeed >= colors.length) {
            searchIndex = colors.length - 1;
        } else {
            searchIndex = averageSpeed;
        }
        return Color.parseColor(colors[searchIndex]);
    }
}
