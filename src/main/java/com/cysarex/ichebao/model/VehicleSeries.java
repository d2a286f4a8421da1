/*
 * Plain row for a vehicle series list, with a category flag, series name and factory.
 */
package com.cysarex.ichebao.model;

public class VehicleSeries {
    public boolean category;
    public String name;
    public String factory;
}
