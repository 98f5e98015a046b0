/*
 * Adds nothing to ErrorListener; implementers receive only onError.
 */
package com.razorpay.upi.turbo_view;

public interface BankErrorListener extends ErrorListener {
}
