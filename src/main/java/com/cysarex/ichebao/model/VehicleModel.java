/*
 * Serializable description of a car model whose fields keep snake_case names, with three helpers
 * that join the non-empty parts into display strings. getFullName, getModelName and getBrandModel
 * each skip null or empty parts, so any missing field simply drops out of the text. brand_name and
 * model_name start as empty strings, while every other field starts null.
 */
package com.cysarex.ichebao.model;

import android.text.TextUtils;

import java.io.Serializable;

public class VehicleModel implements Serializable {
    private String model_id;
    private String id_ly;

    private String brand_name = "";
    private String factory_name;
    private String series_name;
    private String model_name = "";
    private String sale_name;
    private String year_type;
    private String market_year;
    private String fuel_label;
    private String fuel_type;
    private String fuel_cost;
    private String max_house_power;
    private String displacement;
    private String brand_img;

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getId_ly() {
        return id_ly;
    }

    public void setId_ly(String id_ly) {
        this.id_ly = id_ly;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getFactory_name() {
        return factory_name;
    }

    public void setFactory_name(String factory_name) {
        this.factory_name = factory_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getSale_name() {
        return sale_name;
    }

    public void setSale_name(String sale_name) {
        this.sale_name = sale_name;
    }

    public String getYear_type() {
        return year_type;
    }

    public void setYear_type(String year_type) {
        this.year_type = year_type;
    }

    public String getMarket_year() {
        return market_year;
    }

    public void setMarket_year(String market_year) {
        this.market_year = market_year;
    }

    public String getFuel_label() {
        return fuel_label;
    }

    public void setFuel_label(String fuel_label) {
        this.fuel_label = fuel_label;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getFuel_cost() {
        return fuel_cost;
    }

    public void setFuel_cost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public String getMax_house_power() {
        return max_house_power;
    }

    public void setMax_house_power(String max_house_power) {
        this.max_house_power = max_house_power;
    }

    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getBrand_img() {
        return brand_img;
    }

    public void setBrand_img(String brand_img) {
        this.brand_img = brand_img;
    }

    /**
     * Appends year, brand, model and sale name in that order. The year is followed by the escaped
     * suffix character and a space, and brand and model are each followed by a space. For example,
     * year "2015", brand "B", model "M" and sale "S" give "2015", then the suffix, then " B M S".
     * The result is not trimmed, so a missing sale name leaves a trailing space, and if every part
     * is empty the result is "".
     */
    public String getFullName() {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(market_year)) buffer.append(market_year + "\u6b3e ");
        if (!TextUtils.isEmpty(brand_name)) buffer.append(brand_name + " ");
        if (!TextUtils.isEmpty(model_name)) buffer.append(model_name + " ");
        if (!TextUtils.isEmpty(sale_name)) buffer.append(sale_name);
        return buffer.toString();
    }

    /**
     * Puts the sale name first, then a space, the year and the suffix character; sale "S" with
     * year "2015" gives "S 2015" plus the suffix. With no sale name the result starts with a
     * space. This differs from getModel_name, which returns the raw field.
     */
    public String getModelName() {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(sale_name)) buffer.append(sale_name);
        if (!TextUtils.isEmpty(market_year)) buffer.append(" " + market_year + "\u6b3e");
        return buffer.toString();
    }

    /**
     * Joins brand and model with a space and then trims, so a lone brand "B" gives "B" with no
     * trailing space, and two empty parts give "".
     */
    public String getBrandModel() {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(brand_name)) buffer.append(brand_name).append(" ");
        if (!TextUtils.isEmpty(model_name)) buffer.append(model_name);
        return buffer.toString().trim();
    }
}
