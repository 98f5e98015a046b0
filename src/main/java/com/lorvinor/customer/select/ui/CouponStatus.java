package com.lorvinor.customer.select.ui;

/**
 * Class to represent status of a coupon
 */
public enum CouponStatus {
    /**
     * Default state. NOTAPPLIED means no coupon code is set.
     */
    NOTAPPLIED,
    VALID,
    /**
     * A code is present but the voucher is neither valid nor redeemed.
     */
    INVALID
}
