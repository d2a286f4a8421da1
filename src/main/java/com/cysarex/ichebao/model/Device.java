/*
 * Read-only holder of a device's serial, hardware id and type; with no setters or constructor, its
 * values come only from deserialization.
 */
package com.cysarex.ichebao.model;

import java.io.Serializable;

/**
 * The device bound to a vehicle. The fields use their own names as JSON keys.
 */
public class Device implements Serializable {
    private String sn;
    private String hw_id;
    private String device_type;

    public String getSn() {
        return sn;
    }

    public String getHw_id() {
        return hw_id;
    }

    public String getDevice_type() {
        return device_type;
    }
}
