/*
 * Concrete, final WrapperGeneric that adds no members and inherits all behaviour.
 */
package com.razorpay.upi;

public final class DefaultWrapper extends WrapperGeneric {
}
