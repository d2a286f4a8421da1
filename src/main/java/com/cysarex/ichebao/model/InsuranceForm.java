/*
 * Serializable state of a multi-step insurance purchase: vehicle and plate details, the owner,
 * applicant, insured and receiver contacts, coverage choices with prices, and the compulsory and
 * commercial start dates. setDefaultRoleInfo fills blank receiver fields from the owner and turns
 * unset checkboxes on.
 */
package com.cysarex.ichebao.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class InsuranceForm implements Serializable {
    public InsuranceTree tree;
    public InsuranceChoiceList insuranceChoice;
    public InsurancePriceResp insurancePriceResp;
    public boolean isNewbie;//是否是首次投保
    public boolean isTransfer;//是否是过户险
    public boolean isJqxChecked;//是否勾选了交强险
    public boolean isRegister;//是否是新车投保

    public String totalFee;

    public Date registerDate;//注册日期
    public Date transferDate;//过户日期
    public String modelKey;//车型key
    public String plateProvince;
    public String plateElse;
    public String vin;
    public String model;
    public String engine;
    public String city;
    public GBCity gbCity;
    public String owner;
    public String ownerEmail;
    public String ownerId;
    public String plate;
    public String mobile;

    public String applicantName;
    public String applicantEmail;
    public String applicantId;
    public String applicantMobile;
    /**
     * Boxed Boolean, so null can mean not yet decided; setDefaultRoleInfo turns null into true.
     */
    public Boolean applicantChecked;

    public String insuredName;
    public String insuredEmail;
    public String insuredId;
    public String insuredMobile;
    public Boolean insuredChecked;

    public String receiverName;
    public String receiverEmail;
    public String receiverId;
    public String receiverMobile;
    public String receiverAddress;
    public Boolean receiverChecked;

    public Boolean agreementChecked;
    public Calendar jqxDate;
    public Calendar syxDate;


    public InsuranceVehicleModel vehicleModel;

    public int currentStep;

    /**
     * Only empty or null receiver fields are replaced, so values the user entered survive. For
     * example, a receiverName of "" takes the owner name, while a receiverEmail that is already
     * set is kept. The applicant and insured contact fields are never copied; only their checked
     * flags default to true when null, and a false flag stays false.
     */
    public void setDefaultRoleInfo() {
        if (TextUtils.isEmpty(receiverName)) {
            receiverName = owner;
        }
        if (TextUtils.isEmpty(receiverEmail)) {
            receiverEmail = ownerEmail;
        }
        if (TextUtils.isEmpty(receiverId)) {
            receiverId = ownerId;
        }
        if (TextUtils.isEmpty(receiverMobile)) {
            receiverMobile = mobile;
        }
        if (receiverChecked == null) {
            receiverChecked = true;
        }
        if (applicantChecked == null) {
            applicantChecked = true;
        }
        if (insuredChecked == null) {
            insuredChecked = true;
        }
        if (agreementChecked == null) {
            agreementChecked = true;
        }
    }

}
