/*
 * Holds one user's vehicle record as a serializable bean: its own identifiers, maintenance and
 * distance figures and dates, plus an attached VehicleModel, Device and CwsInsurance. When read
 * with Gson, unannotated fields map to keys with the same snake_case names, while kyxVehicleId and
 * channelId take the keys named in their annotations. Display helpers such as getSaleName,
 * getBrandImg and getFullModelName read through to the attached VehicleModel and fall back to null
 * or an empty string when none is set. Several getters exist twice, under snake_case and camelCase
 * names, and return the same field.
 */
package com.cysarex.ichebao.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vehicle implements Serializable {
    private String vehicle_id;
    private String user_id;
    private String model_id;
    private Long qood_mileage;
    private Integer maintain_month;
    private Integer maintain_mile;
    private String vin;
    private String create_time;
    private String plate_num;
    private String engine_num;
    private String reg_num;
    private Long custom_dist_sum;
    private Long total_dist_sum;
    private String parking_fee_monthly;
    private String insurance_purchase_date;
    private String reg_date;
    private String purchase_date;
    /**
     * Primitive, so it is false until set, unlike the boxed numeric fields above, which start
     * null.
     */
    private boolean isDefault;

    /**
     * Written only by setModelName and read only by getModel_Name, which is separate from
     * getModelName because getModelName reads the attached VehicleModel instead.
     */
    private String modelName;
    /**
     * There is no setter in this class, so this stays null unless a deserializer fills it.
     */
    private String vin_detected;

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModel_Name() {
        return modelName;
    }

    /**
     * Leaves every reference field null, channelId 0 and isDefault false.
     */
    public Vehicle() {

    }

    public Vehicle(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    /**
     * Fills the account and vehicle fields but not create_time, modelName, vin_detected,
     * vehicleModel, device, kyxVehicleId, channelId or insurance. isDefault is unboxed into the
     * primitive field, so a null argument throws NullPointerException.
     */
    public Vehicle(String vehicle_id, String user_id, String model_id, Long qood_mileage,
            Integer maintain_month, Integer maintain_mile, String vin, String plate_num,
            String engine_num, String reg_num, Long custom_dist_sum, Long total_dist_sum,
            String parking_fee_monthly, String insurance_purchase_date, String reg_date,
            String purchase_date, Boolean isDefault) {
        this.vehicle_id = vehicle_id;
        this.user_id = user_id;
        this.model_id = model_id;
        this.qood_mileage = qood_mileage;
        this.maintain_month = maintain_month;
        this.maintain_mile = maintain_mile;
        this.vin = vin;
        this.plate_num = plate_num;
        this.engine_num = engine_num;
        this.reg_num = reg_num;
        this.custom_dist_sum = custom_dist_sum;
        this.total_dist_sum = total_dist_sum;
        this.parking_fee_monthly = parking_fee_monthly;
        this.insurance_purchase_date = insurance_purchase_date;
        this.reg_date = reg_date;
        this.purchase_date = purchase_date;
        this.isDefault = isDefault;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public Long getQood_mileage() {
        return qood_mileage;
    }

    public void setQood_mileage(Long qood_mileage) {
        this.qood_mileage = qood_mileage;
    }

    public Integer getMaintain_month() {
        return maintain_month;
    }

    public void setMaintain_month(Integer maintain_month) {
        this.maintain_month = maintain_month;
    }

    public Integer getMaintain_mile() {
        return maintain_mile;
    }

    public void setMaintain_mile(Integer maintain_mile) {
        this.maintain_mile = maintain_mile;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Uppercases the stored plate in place before returning it, so after the first call the field
     * itself holds the uppercase form; for example, "ab123" is both stored and returned as
     * "AB123". Null or empty values pass through unchanged.
     */
    public String getPlate_num() {
        if (!TextUtils.isEmpty(plate_num))
            plate_num = plate_num.toUpperCase();
        return plate_num;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public String getReg_num() {
        return reg_num;
    }

    public void setReg_num(String reg_num) {
        this.reg_num = reg_num;
    }

    public Long getCustom_dist_sum() {
        return custom_dist_sum;
    }

    public void setCustom_dist_sum(Long custom_dist_sum) {
        this.custom_dist_sum = custom_dist_sum;
    }

    public Long getTotal_dist_sum() {
        return total_dist_sum;
    }

    public void setTotal_dist_sum(Long total_dist_sum) {
        this.total_dist_sum = total_dist_sum;
    }

    public String getParking_fee_monthly() {
        return parking_fee_monthly;
    }

    public void setParking_fee_monthly(String parking_fee_monthly) {
        this.parking_fee_monthly = parking_fee_monthly;
    }

    public String getInsurance_purchase_date() {
        return insurance_purchase_date;
    }

    public void setInsurance_purchase_date(String insurance_purchase_date) {
        this.insurance_purchase_date = insurance_purchase_date;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    /**
     * Accessor names use an isDefault-based prefix rather than the usual boolean form, so callers
     * must use getIsDefault and setIsDefault.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Attached model details. Until setVehicleModel is called this is null, and the read-through
     * helpers below return null or "".
     */
    private VehicleModel vehicleModel;

    /**
     * Returns the model's sale name, or "" when there is no model or its sale name is null or
     * empty; getSaleName returns null in the no-model case instead.
     */
    public String getFullModelName() {
        if (vehicleModel != null && !TextUtils.isEmpty(vehicleModel.getSale_name())) {
            return vehicleModel.getSale_name();
        }
        return "";
    }

    /**
     * Same value as getVehicle_id.
     */
    public String getVehicleId() {
        return vehicle_id;
    }

    /**
     * Does the same in-place uppercasing as getPlate_num, so either getter leaves the field
     * uppercased.
     */
    public String getPlateNum() {
        if (!TextUtils.isEmpty(plate_num))
            plate_num = plate_num.toUpperCase();
        return plate_num;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setPlateNum(String plate_num) {
        this.plate_num = plate_num;
    }

    public VehicleModel getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(VehicleModel vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    /**
     * Falls back to "" when there is no model or no brand image, so callers never get null from
     * here.
     */
    public String getBrandImg() {
        String brandImg = "";
        if (vehicleModel != null && !TextUtils.isEmpty(vehicleModel.getBrand_img())) {
            brandImg = vehicleModel.getBrand_img();
        }
        return brandImg;
    }

    /**
     * Returns whatever the model holds, including null or empty, and null when no model is
     * attached.
     */
    public String getSaleName() {
        if (vehicleModel != null) {
            return vehicleModel.getSale_name();
        } else {
            return null;
        }
    }

    public String getBrandName() {
        if (vehicleModel != null) {
            return vehicleModel.getBrand_name();
        } else {
            return null;
        }
    }

    /**
     * Reads the attached model's model_name, not the modelName field set through setModelName;
     * returns null without a model.
     */
    public String getModelName() {
        if (vehicleModel != null)
            return vehicleModel.getModel_name();
        else
            return null;
    }

    /**
     * Returns the model's fuel_label rather than its fuel_type.
     */
    public String getFuelType() {
        if (vehicleModel != null)
            return vehicleModel.getFuel_label();
        else
            return null;
    }

    public String getVin_detected() {
        return vin_detected;
    }

    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Gson fills this from the kyx_vehicle_id key.
     */
    @SerializedName("kyx_vehicle_id")
    private String kyxVehicleId;

    public String getKyxVehicleId() {
        return kyxVehicleId;
    }

    public void setKyxVehicleId(String kyxVehicleId) {
        this.kyxVehicleId = kyxVehicleId;
    }

    /**
     * No setter exists here, so this stays 0 unless deserialized from channel_id, and
     * isValidChannel then returns false.
     */
    @SerializedName("channel_id")
    private int channelId;

    public int getChannelId() {
        return channelId;
    }

    /**
     * Public field with no accessors; nothing in this class reads or writes it.
     */
    public CwsInsurance insurance;

    /**
     * True only when channelId equals 11; any other value, including the default 0, gives false.
     */
    public boolean isValidChannel() {
        return channelId == 11;
    }
}
