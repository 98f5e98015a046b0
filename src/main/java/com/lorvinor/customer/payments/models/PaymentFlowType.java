/*
 * Lists the payment flow kinds as lowercase constant names.
 */
package com.lorvinor.customer.payments.models;

public enum PaymentFlowType {
    booking, purchase, profile, signup, refund, intrip, all, pass_purchase
}
