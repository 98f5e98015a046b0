/*
 * Carries the fields sent to verify a coupon for an amount, along with merchant, device and
 * transaction details.
 */
package com.lorvinor.olamoneyrest.models;

public class VerifyCouponBody {

    /**
     * Neither constructor sets binNumber or userId, so they stay null until assigned directly.
     */
    public String binNumber;
    public double amount;
    public String transactionType;
    public String merchantId;
    public String leadSource;
    public String deviceModel;
    public String userId;
    public String servicePaymentType;
    public String operator;


    public VerifyCouponBody(double amount, String transactionType, String merchantId, String leadSource, String deviceModel) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.merchantId = merchantId;
        this.leadSource = leadSource;
        this.deviceModel = deviceModel;
    }

    /**
     * Takes transactionType fifth, where the other constructor takes it second. It also fills
     * servicePaymentType and operator, which the first constructor leaves null.
     */
    public VerifyCouponBody(double amount, String merchantId, String leadSource, String deviceModel,
                            String transactionType, String servicePaymentType, String operator) {
        this.amount = amount;
        this.merchantId = merchantId;
        this.leadSource = leadSource;
        this.deviceModel = deviceModel;
        this.transactionType = transactionType;
        this.servicePaymentType = servicePaymentType;
        this.operator = operator;
    }

}
