/*
 * Request fields for a UPI recharge: a float amount, promocode, prodinfo, type and UPI id.
 */
package com.lorvinor.olamoneyrest.models;

public class UPIRechargeRequest {
    public float amount;
    public String promocode;
    public String prodinfo;
    public String type;
    public String upiId;
}
