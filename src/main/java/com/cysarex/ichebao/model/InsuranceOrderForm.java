/*
 * Order submission payload, serialized by Gson, that carries the flow_id shared with the quote
 * classes. It holds four parties: applicant, insured, vehicle owner and consignee. All four use
 * the same Role shape of identity, contact and address fields.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

public class InsuranceOrderForm {
    @SerializedName("flow_id")
    public String flowId;
    public Role applicant;
    public Role insurant;
    public Role owner;
    public Role consignee;

    public static class Role {
        public String name;
        @SerializedName("phone_no")
        public String mobile;
        @SerializedName("certificate_no")
        public String ownerId;
        public String email;
        public String birthday;
        public String age;
        @SerializedName("sex")
        public String gender;

        public String nationality;
        public String province;
        public String city;
        public String district;
        public String address;
    }
}
