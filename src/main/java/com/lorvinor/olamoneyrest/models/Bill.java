/*
 * Plain data holder for one bill payment request, with amount, currency, token, hash, return and
 * notification URLs, and other fields.
 */
package com.lorvinor.olamoneyrest.models;

public class Bill {

    public String command;
    public String accessToken;
    public String comments;
    public String hash;
    public double amount;
    public String currency;
    public String returnUrl;
    public String uniqueId;
    public String notificationUrl;
    public String si;
    public String udf;
    public String couponCode;
}
