/*
 * Holds a status plus cash and voucher balances, each kept as display text and an int amount.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class BalanceSplit {
    public String status;
    // Cash
    public String cashBalanceText;
    public int cashBalance;
    // Voucher
    public String voucherBalanceText;
    public int voucherBalance;
}
