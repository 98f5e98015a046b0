/*
 * Builds a JSON recharge body, posts it with the session's bearer token, and reports the outcome
 * through the caller's weakly held callback. Both public methods fill the same body type and hand
 * off to one generic send. The calls differ only in path, request id, tag and the response class
 * Gson parses into. The client given to the constructor is shared by every request and callback
 * this endpoint makes.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.MetroRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Recharges paid from the wallet: a DTH or mobile number (request id 160) and a metro card
 * (request id 748). Success is posted with code 777 and the parsed answer.
 */
class ServicePaymentEndpoint extends Endpoint {

    private OlaClient client;

    /**
     * Rejecting a null client here lets send and its callbacks use the client without further
     * checks.
     */
    ServicePaymentEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed " +
                    "while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        this.client = client;
    }

    void rechargeNumber(String number, int amount, String couponCode, String billerId,
                        WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        // A new body is built and serialized with Gson on each call, so a null field such as a
        // missing coupon code is left out under Gson's default of not writing nulls.
        MobileRechargeRequestBody body = new MobileRechargeRequestBody();
        body.billerId = billerId;
        body.amount = amount;
        body.currency = "INR";
        body.deviceNumber = number;
        body.couponCode = couponCode;
        send("/v4/servicePayments/rechargeMobile", new Gson().toJson(body), 160,
                MobileRechargeResponse.class, callbackRef, tag);
    }

    void rechargeMetroCard(String cardNumber, int amount, String couponCode, String operatorType,
                           WeakReference<OlaMoneyCallback> callbackRef) {
        MobileRechargeRequestBody body = new MobileRechargeRequestBody();
        // The metro operator type travels in the billerId field, and this request is sent without
        // a VolleyTag.
        body.billerId = operatorType;
        body.amount = amount;
        body.currency = "INR";
        body.deviceNumber = cardNumber;
        body.couponCode = couponCode;
        send("/v4/servicePayments/rechargeMetroCard", new Gson().toJson(body), 748,
                MetroRechargeResponse.class, callbackRef, null);
    }

    private <T> void send(String path, String body, final int endpointId, final Class<T> responseType,
                          final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        // A null reference ends the call silently, with no request and no callback, while a
        // reference whose callback was already collected still goes ahead.
        if (callbackRef == null) {
            return;
        }
        // Without an access token the call fails at once with code 630, and nothing is queued.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", endpointId, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + path)
                .setMethod(Request.Method.POST)
                .setBody(body)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .build();
        // The tag is set only when given, so callers can group requests under a VolleyTag.
        if (tag != null) {
            request.setTag(tag);
        }
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) {
                // Only a non-null parse result is posted as success, with an empty message and the
                // request id passed into send.
                T response = parseResponse(reader, responseType, client, endpointId, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", endpointId, response));
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) {
                // Errors go to the shared handleError together with the request itself.
                handleError(reader, t, client, endpointId, callbackRef, request);
            }
        });
    }
}
