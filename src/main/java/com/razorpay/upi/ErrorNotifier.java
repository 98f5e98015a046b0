/*
 * Wraps the code, description and retry flag in an Error and hands it to callback.onFailure.
 */
package com.razorpay.upi;

public final class ErrorNotifier {
  public static void notifyFailure(String code, String description, boolean isRetryAllowed,
                                   Callback callback) {
    Error error = new Error(code, description, isRetryAllowed);
    callback.onFailure(error);
  }
}
