/*
 * Names the two flow kinds, PAY and LINK_VPA.
 */
package com.razorpay.upi.turbo_view;

public enum UpiFlow {
    PAY, LINK_VPA;

    UpiFlow() {
    }
}
