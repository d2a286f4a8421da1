/*
 * Wrapper holding a single Weather, matching a JSON object with a weather key.
 */
package com.cysarex.ichebao.model;

public class WeatherGroup {
    public Weather weather;
}
