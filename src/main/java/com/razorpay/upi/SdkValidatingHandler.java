/*
 * Extends the empty handler: launchCollect reports completion immediately, and handleResponse
 * reads the sdk field, calling onFailure unless it equals npci ignoring case.
 */
package com.razorpay.upi;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkValidatingHandler extends EmptyPaymentHandler {

  /**
   * Keeps the last parsed value, so a failed parse leaves the previous one in place.
   */
  public String mSdkName;

  @Override
  public void launchCollect(Activity activity, Callbacks.CompletionCallback cb) {
    cb.onComplete();
  }

  @Override
  public void handleResponse(JSONObject jsonResponse, Callbacks cb) {
    try {
      mSdkName = jsonResponse.getString("sdk");
    } catch (JSONException error) {
      AnalyticsUtil.composite.reportError(error, "error", error.getMessage());
    }
    if (mSdkName != null && !mSdkName.isEmpty() && mSdkName.equalsIgnoreCase("npci")) {
      try {
        jsonResponse.getJSONObject("content");
      } catch (Exception error) {
        AnalyticsUtil.composite.reportError(error, "error", error.getMessage());
      }
      throw new NullPointerException();
    } else {
      // Reached for a missing, empty or non-npci name, with retry allowed.
      cb.onFailure(new Error("INVALID SDK", "SDK not found", true));
    }
  }
}
