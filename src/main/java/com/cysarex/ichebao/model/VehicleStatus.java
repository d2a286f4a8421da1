/*
 * Vehicle run state. Gson matches the annotated JSON strings to constants, and getStatus returns
 * that same string.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

public enum VehicleStatus {
    @SerializedName("running")
    RUNNING("running"), @SerializedName("flameout")
    FLAMEOUT("flameout"), @SerializedName("unknown")
    UNKNOWN("unknown");

    VehicleStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    String status;

}
