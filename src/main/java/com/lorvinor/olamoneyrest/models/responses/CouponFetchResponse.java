/*
 * Carries a status, a message and the list of promo codes offered.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.ArrayList;

public class CouponFetchResponse {

    public String status;
    public String message;
    public ArrayList<PromoCode> coupons;
}
