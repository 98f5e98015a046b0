/*
 * Requests the coupons available for a transaction and reports them to a weakly held
 * OlaMoneyCallback. fetchCoupons requires a session access token and builds a JSON body with
 * transactionType, adding servicePaymentType and operator only when they are non-empty. It then
 * enqueues an authenticated POST on the shared OlaClient. The ReaderCallback accepts a reply only
 * when it parses to a CouponFetchResponse whose status is exactly "success"; every other outcome
 * becomes a failure, and all results are tagged 209.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class CouponFetchEndpoint extends Endpoint {
    private static final String logTag = AccountSummaryEndpoint.class.getSimpleName();
    private OlaClient client;

    /**
     * Rejects a null client so fetchCoupons can use it without checks.
     */
    CouponFetchEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint"
                    + " was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    void fetchCoupons(String transactionType, String servicePaymentType, String operator,
                      final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        // callbackRef must be non-null; a collected callback ends the call with no result posted.
        if (callbackRef.get() == null) { // it would mean caller no longer exists.
            return;
        }

        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    209, null));
            return;
        }

        // Optional keys with empty or null values are left out rather than sent blank. For
        // example, transactionType "recharge" with operator "" gives
        // {"transactionType":"recharge"}. A null transactionType also drops its key, since
        // JSONObject.put removes a key given null.
        JSONObject bodyObject = new JSONObject();
        // A JSONException is ignored, so the request goes out with whatever keys were put before
        // it.
        try {
            bodyObject.put("transactionType", transactionType);
            if (!TextUtils.isEmpty(servicePaymentType)) {
                bodyObject.put("servicePaymentType", servicePaymentType);
            }
            if (!TextUtils.isEmpty(operator)) {
                bodyObject.put("operator", operator);
            }
        } catch (JSONException je) {
            // no handling
        }

        // Method 1 is the value GenericRequestEndpoint maps from "POST"; the body is the JSON
        // object's string form.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(Endpoint.olaMoneyBaseUrl + "/v1/coupon/fetch")
                .setMethod(1)
                .setBody(bodyObject.toString())
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .build();

        if (tag != null) {
            request.setTag(tag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 209, null));
                } else {
                    try {
                        CouponFetchResponse couponFetchResponse = readJson(reader, CouponFetchResponse.class);
                        // The status is compared case-sensitively, so "SUCCESS" or a missing
                        // status is reported as 600, the same as a null parse.
                        if (couponFetchResponse == null || !"success".equals(couponFetchResponse.status)) {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, "", 209, null));
                        } else {
                            client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 209, couponFetchResponse));
                        }
                    } catch (OlaJsonParseException | IOException exception) {
                        // The exception message becomes the response text, and the reader is
                        // closed only on this path.
                        client.postFailure(callbackRef.get(), new OlaResponse(600, exception.getMessage(), 209, null));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // Every error is posted as 605 without reading the error body, and the cause is
                // then logged.
                client.postFailure(callbackRef.get(), new OlaResponse(605, "", 209, null));
                OlaLog.logDebugWithThrowable(logTag, "", t);

                if (reader != null) {
                    reader.close();
                }
            }
        });
    }
}
