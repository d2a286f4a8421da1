/*
 * Serializable holder for a single insurance order id read from the insuranceorderid JSON key.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CwsInsurance implements Serializable {

    @SerializedName("insuranceorderid")
    public String insuranceOrderId;
}
