/*
 * Breaks a bill into base amount, convenience charge, tax and total, all as doubles.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class BillChargeResponse {
    public double amount;
    public double convenienceCharges;
    public double tax;
    public double totalAmount;
}
