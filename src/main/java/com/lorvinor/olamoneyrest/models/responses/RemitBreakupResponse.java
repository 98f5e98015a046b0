/*
 * Remittance cost breakdown of service charge percentage, amount and net payable, all doubles.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RemitBreakupResponse {
    public double serviceChargePercentage;
    public double amount;
    public double netPayable;
}
