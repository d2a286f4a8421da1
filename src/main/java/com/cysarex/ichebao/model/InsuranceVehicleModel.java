/*
 * Search-result vehicle model, with descriptive text fields that the two getters turn into display
 * strings. null fields turn into empty text rather than the word null.
 */
package com.cysarex.ichebao.model;

import java.io.Serializable;

public class InsuranceVehicleModel implements Serializable {
    public String vehicleModelCode;
    public String vehicleFamily;
    public String vehicleModel;
    public String vehicleDisplacement;
    public String vehiclePassengerCap;
    public String vehicleConfigurationMode;
    public String vehicleGear;
    public String vehicleAcquisitionPrice;

    public String getModel() {
        // Trims surrounding spaces and returns an empty string for null.
        return vehicleModel != null ? vehicleModel.trim() : "";
    }

    public String getConfig() {
        // Example: mode AT and displacement 1.6L give "AT  排量:1.6L"; if both are null the result
        // is empty.
        StringBuilder builder = new StringBuilder();
        if (vehicleConfigurationMode != null) {
            builder.append(vehicleConfigurationMode + "  ");
        }
        if (vehicleDisplacement != null) {
            builder.append("排量:" + vehicleDisplacement);
        }

        return builder.toString();
    }
}
