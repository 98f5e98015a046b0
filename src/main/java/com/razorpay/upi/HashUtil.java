/*
 * Adds seed to the string's hashCode, then multiplies by prime; int arithmetic wraps on overflow.
 */
package com.razorpay.upi;

public final class HashUtil {
  public static int combineHash(String input, int seed, int prime) {
    return (input.hashCode() + seed) * prime;
  }
}
