/*
 * PayZapp billing parameters: transaction id, hash, merchant fields, currency, a long amount and
 * whether that amount is known.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class PayZappBillResponse {
    public String txnid;
    public String hash;
    public String merAppData;
    public String merAppId;
    public String merId;
    public String merCountryCode;
    public String txnCurrency;
    public long txnAmount;
    public boolean txnAmountKnown;
}
