/*
 * Payment request holding an action name and its parameter string.
 */
package com.cysarex.ichebao.model;

public class IchePayRequest {
    public String action;
    public String paras;
}
