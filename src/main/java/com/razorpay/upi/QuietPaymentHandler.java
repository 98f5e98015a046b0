/*
 * Keeps EmptyPaymentHandler's no-op launchCollect and handleResponse, marked final; neither ever
 * invokes its callback.
 */
package com.razorpay.upi;

import android.app.Activity;

import org.json.JSONObject;

public final class QuietPaymentHandler extends EmptyPaymentHandler {
  @Override
  public final void launchCollect(Activity activity, Callbacks.CompletionCallback completionCallback) {

  }

  @Override
  public final void handleResponse(JSONObject jsonResponse, Callbacks callbacks) {

  }
}
