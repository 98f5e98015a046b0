package com.lorvinor.customer.booking.callbacks;

/**
 * Told what the user picks on the confirmation panel: an estimate, a tip, the cross-sell option
 * and a coupon.
 */
public interface SelectionCallback {

    void onEstimateSelected(int position);

    void onTipChanged(int packageId, boolean isChecked);

    void onCrossSellToggled(boolean isEnabled);

    void onCouponApplied(String couponCode, String couponText);
}
