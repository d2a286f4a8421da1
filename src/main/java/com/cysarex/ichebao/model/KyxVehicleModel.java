/*
 * Holds a vehicle's sale name, model name and a string-to-string market_year map.
 */
package com.cysarex.ichebao.model;

import java.util.Map;

public class KyxVehicleModel {
    public String sale_name;
    public String model_name;
    public Map<String, String> market_year;

}
