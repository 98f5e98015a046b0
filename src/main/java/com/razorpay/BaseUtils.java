/*
 * Static helpers used across the checkout: converting dp to pixels, reading the merchant key from
 * the app manifest, and building the JSON error body that failed payments report.
 */
package com.razorpay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the checkout shared by its screens and plugins. */
public class BaseUtils {
    private static final String API_KEY_META_DATA = "com.razorpay.ApiKey";

    public static int dpToPixels(Context context, int dp) {
        // applyDimension returns a float that the cast truncates, so 3 dp at density 2.625 gives
        // 7.875 and then 7 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The merchant key given in the manifest's meta-data, or null. */
    public static String getKeyId(Context context) {
        // A missing package and a manifest without meta-data both yield null rather than an
        // exception.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(API_KEY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getGenericPaymentErrorResponse(String description) {
        return getGenericPaymentErrorResponse("BAD_REQUEST_ERROR", description, null);
    }

    /** {"error": {"code", "description", "reason"}}, as the checkout reports a failed payment. */
    public static String getGenericPaymentErrorResponse(String code, String description, String reason) {
        JSONObject response = new JSONObject();
        try {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("description", description);
            // The reason key appears only when one is given. The one-argument overload never gives
            // one and uses BAD_REQUEST_ERROR as the code.
            if (reason != null) error.put("reason", reason);
            response.put("error", error);
        } catch (JSONException ignored) {
        }
        return response.toString();
    }
}
