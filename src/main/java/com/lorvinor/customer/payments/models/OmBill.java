/*
 * Plain bill holder: integer amount, command, ids, hash, access token, notification and return
 * URLs, coupon code and currency.
 */
package com.lorvinor.customer.payments.models;

public class OmBill {
    public int amount;
    public int si;
    public String command;
    public String uniqueId;
    public String comments;
    public String hash;
    public String accessToken;
    public String notificationUrl;
    public String returnUrl;
    public String udf;

    public String couponCode;
    public String currency;
}
