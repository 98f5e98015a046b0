package com.lorvinor.customer.model.olapass;

/** A pass call's answer: the purchase's status after a payment, or an auto-renew change. */
public class PassResponse {
    public String status;
    public PassPurchaseResult response;
}
