/*
 * Entry response carrying a request id, a URL, and an error code with its message.
 */
package com.cysarex.ichebao.model;

public class InsuranceEntry {

    public String requestId;
    public String url;
    public int errorCode;
    public String errMsg;
}
