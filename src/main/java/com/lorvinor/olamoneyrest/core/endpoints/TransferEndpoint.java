/*
 * Posts a TransferCredit as JSON to the balance-transfer path with the session's bearer token, and
 * reports through a weakly held callback. The caller chooses the request id, endpointType, which
 * labels both the not-logged-in failure and the success response. Errors go through the shared
 * handleError.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.models.TransferCredit;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Sends money from the wallet to a user, merchant or beneficiary; the answer is the transfer
 * (TransferResponse) that the send-money and bill OTP screens read under their request id.
 */
class TransferEndpoint extends Endpoint {

    private final OlaClient client;

    /**
     * A null client is rejected here so transfer can use it without checks.
     */
    TransferEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    void transfer(TransferCredit transferCredit, final WeakReference<OlaMoneyCallback> callbackRef, final int endpointType, VolleyTag volleyTag) {
        // If the callback has already been collected, nothing is sent and nothing is posted.
        if (callbackRef.get() == null) {
            return;
        }
        // A missing or empty access token from getSessionInfo2 fails at once with code 630 and
        // queues nothing.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", endpointType, null));
            return;
        }
        // Method 1 is Volley's Request.Method.POST, and Gson serializes the body by the declared
        // TransferCredit type.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/account/balances/transfer")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .setBody(new Gson().toJson(transferCredit, TransferCredit.class))
                .build();
        if (volleyTag != null) {
            request.setTag(volleyTag);
        }
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, endpointType, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                // Only a non-null parsed TransferResponse is posted as success, with code 777 and
                // an empty message.
                TransferResponse response = parseResponse(reader, TransferResponse.class, client, endpointType, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", endpointType, response));
                }
            }
        });
    }
}
