/*
 * Holds the compulsory and commercial insurance agreement texts read by Gson and renders them as
 * one HTML fragment.
 */
package com.cysarex.ichebao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaobiaoAgreement {

    @SerializedName("compel_promises")
    List<String> jqxAgreement;
    @SerializedName("biz_promises")
    List<String> syxAgreement;

    /**
     * Each present list gets an h2 heading and one paragraph per entry, with the compulsory list
     * first. If both lists are null or empty, the result is an empty string.
     */
    public String getAgreement() {
        StringBuilder s = new StringBuilder();
        if (jqxAgreement != null && jqxAgreement.size() > 0) {
            s.append("<h2>交强险约定</h2>");
            for (String r : jqxAgreement) {
                s.append("<p>");
                s.append(r);
                s.append("</p>");
            }
        }
        if (syxAgreement != null && syxAgreement.size() > 0) {
            s.append("<h2>商业险约定</h2>");
            for (String r : syxAgreement) {
                s.append("<p>");
                s.append(r);
                s.append("</p>");
            }
        }

        return s.toString();
    }
}
