/*
 * Request body for a mobile recharge: biller, whole-number amount, currency, device number and
 * type, coupon code and a BBPS flag.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;

public class MobileRechargeRequestBody extends RequestBody {
    public TargetUserDetails targetUserDetails;
    public String billerId;
    public int amount;
    public String currency;
    public String deviceNumber;
    public String couponCode;
    public String deviceType;
    public boolean isBBPSTransaction;


}
