/*
 * Final class with no members or behaviour.
 */
package com.razorpay.upi.turbo_view;

public final class TurboPlaceholder {
}
