/*
 * Coupon check result; cashback is held as text, not a number.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class VerifyCouponResponse {

    public String status;

    public String message;

    public String cashback;
}
