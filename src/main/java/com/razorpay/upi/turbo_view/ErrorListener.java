/*
 * Single callback for reporting an Error; bank list listeners extend it.
 */
package com.razorpay.upi.turbo_view;

public interface ErrorListener {
    public void onError(com.razorpay.upi.Error error);
}
