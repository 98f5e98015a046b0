package com.lorvinor.customer.app;

/**
 * The coupon kept for the next booking: the confirmation screen reads it once and clears it
 * (an empty text means no coupon).
 */
public class CouponManager {

    private String coupon = "";

    public synchronized String getCoupon() {
        return coupon;
    }

    public synchronized void setCoupon(String coupon) {
        this.coupon = coupon;
    }
}
