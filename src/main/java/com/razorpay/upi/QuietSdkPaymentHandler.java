/*
 * Replaces SdkValidatingHandler's launchCollect and handleResponse with empty bodies, so
 * completion is never signalled and no sdk name is parsed.
 */
package com.razorpay.upi;

import android.app.Activity;

import org.json.JSONObject;

public final class QuietSdkPaymentHandler extends SdkValidatingHandler {
  @Override
  public final void launchCollect(Activity activity, Callbacks.CompletionCallback completionCallback) {

  }

  @Override
  public final void handleResponse(JSONObject jsonResponse, Callbacks callbacks) {

  }
}
