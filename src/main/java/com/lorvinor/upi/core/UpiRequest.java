package com.lorvinor.upi.core;

/**
 * The params of an external UPI payment as the pending-payment screen fills them: the flow's
 * params plus the payee and the amount. Nothing here checks the fields.
 */
public class UpiRequest extends UPIPaymentParams {
    public String payeeVpa;
    public String merchantTransactionId;
    public String amount;
    public String remarks;
}
