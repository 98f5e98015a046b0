package com.lorvinor.customer.ui;

/**
 * A booking panel told of changes around it: the add-on total, whether the booking can go ahead,
 * the payment to reload or reset, the trip, the coupon and the add-on list being opened.
 */
public interface AddOnListener {

    void onAddOnChanged(int addOnTotal);

    void onBookingStateChanged(boolean isReady);

    void onPaymentRefresh();

    void onPaymentReset();

    void onTripChanged();

    void onCouponReset();

    void onAddOnRequested(boolean isOpen);
}
