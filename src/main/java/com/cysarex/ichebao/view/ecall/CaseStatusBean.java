/*
 * Holds one status entry of a case, mapped by Gson from snake_case JSON keys, with every value
 * kept as a string. toString lists each field in single quotes.
 */
package com.cysarex.ichebao.view.ecall;

import com.google.gson.annotations.SerializedName;

public class CaseStatusBean {
    @SerializedName("disposed_at")
    public String disposedAt;
    @SerializedName("disposed_no")
    public String disposedNo;
    @SerializedName("service_content")
    public String serviceContent;
    @SerializedName("receipt_status")
    public String receiptStatus;
    @SerializedName("canceled_reason")
    public String canceledReason;
    @SerializedName("remark")
    public String remark;
    @SerializedName("car_code")
    public String carCode;
    @SerializedName("car_status")
    public String carStatus;
    @SerializedName("status_updated_at")
    public String statusUpdatedAt;  // 状态更新时间

    @Override
    public String toString() {
        // String concatenation turns null fields into the text null, so this never throws on
        // missing values.
        return "CaseStatusBean{" +
                "disposedAt='" + disposedAt + '\'' +
                ", disposedNo='" + disposedNo + '\'' +
                ", serviceContent='" + serviceContent + '\'' +
                ", receiptStatus='" + receiptStatus + '\'' +
                ", canceledReason='" + canceledReason + '\'' +
                ", remark='" + remark + '\'' +
                ", carCode='" + carCode + '\'' +
                ", carStatus='" + carStatus + '\'' +
                ", statusUpdatedAt='" + statusUpdatedAt + '\'' +
                '}';
    }
}
