/*
 * Sends authenticated POST requests for four debit operations (a bill debit, two kinds of status
 * check and a merchant bill handler). Each method follows the same order: drop the call if the
 * weakly held callback is gone, check login tokens, build the body and headers, then enqueue
 * through the shared client. Each method's anonymous ReaderCallback turns the asynchronous reply
 * into an OlaResponse and hands it to the client's postSuccess or postFailure. Each method passes
 * its own fixed or caller-supplied response code through every result it posts, so the caller can
 * tell which request the result belongs to.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Keeps no per-request state besides the client. Every method reads the tokens and advertising id
 * from the client at call time, so a login that happens between calls is picked up by the next
 * request.
 */
class DebitEndpoint extends Endpoint {

    private static final String TAG = "f";

    /**
     * Non-null after construction. It supplies the session tokens and advertising id, queues the
     * requests and delivers the results to callbacks.
     */
    private OlaClient client;

    /**
     * Rejects a null client here so that every method below can use the field without checking it.
     */
    DebitEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * The bill is expected to be JSON text and is sent together with the action. The signature is
     * an optional header. Every result this method posts carries the code 235.
     */
    void debitBill(String bill,
                   String action,
                   String signature,
                   final WeakReference<OlaMoneyCallback> callbackRef) throws IllegalArgumentException, IllegalStateException {
        // When the caller's callback has already been collected, nothing can receive a result, so
        // no request is made and nothing is posted.
        if (callbackRef.get() == null) {
            return;
        }
        // The request goes ahead if either token is present. Only when both are empty does it fail
        // at once with 630 and make no network call. For example, an empty access token with auth
        // token "abc" still proceeds.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    235, null));
            return;
        }

        JsonObject billObject = new JsonObject();
        // The bill is parsed so that it nests as a JSON object rather than a quoted string. Bill
        // {"amt":5} with action "pay" gives {"bill":{"amt":5},"action":"pay"}. Malformed bill text
        // throws a Gson parse exception from this method before any request is built.
        billObject.add("bill", new JsonParser().parse(bill));
        billObject.addProperty("action", action);

        // The auth token is URL-encoded with the single-argument encoder, which uses the platform
        // default charset. It becomes "" when the token is null. X-Flow-Id carries the client's
        // advertising id.
        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v5/userdebit")
                .setMethod(Request.Method.POST)
                .setBody(billObject.toString())
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", (client.getAuthToken() != null) ?
                        URLEncoder.encode(client.getAuthToken()) :
                        "")
                .addHeader("X-Flow-Id", client.getAdvertisingId());

        // The signature header is added only for a non-empty signature, so requests without one
        // carry no empty header.
        if (!TextUtils.isEmpty(signature)) {
            builder.addHeader("signature", signature);
        }

        OlaMoneyRequest request = builder.build();

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader responseReader, Throwable error) throws IOException {
                String msg = "";
                // Only the error's type decides this branch. A lost connection posts 637 and
                // returns straight away, which skips the logging and reader closing below.
                if (isNoConnectionError(responseReader, error)) {
                    client.postFailure(callbackRef.get(), new OlaResponse(637, msg, 235, null));
                    return;
                } else {
                    // Tries to take the server's message from the error body. A body that does not
                    // parse is ignored, so msg stays "" and 605 is still posted.
                    if (responseReader != null) {
                        try {
                            ErrorResponse errorResponse = readJson(responseReader, ErrorResponse.class);
                            if (errorResponse != null) {
                                msg = errorResponse.message;
                            }
                        } catch (OlaJsonParseException e) {
                            // Ignore this error.
                        }
                    }
                    client.postFailure(callbackRef.get(), new OlaResponse(605, msg, 235, null));
                }
                OlaLog.logDebugWithThrowable(TAG, "", error);
                if (responseReader != null) {
                    responseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A null reader gives 605. A body that parses to null gives 600. A parse or IO
                // exception gives 600 with the exception's message, after which the reader is
                // closed and the exception logged. Otherwise the result is 777 carrying the
                // DebitPaymentResponse.
                if (responseReader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 235, null));
                } else {
                    try {
                        DebitPaymentResponse responseObj = readJson(responseReader, DebitPaymentResponse.class);
                        if (responseObj != null)
                            //Actual success
                            client.postSuccess(callbackRef.get(), new OlaResponse(777,
                                    "",
                                    235,
                                    responseObj));
                        else
                            client.postFailure(callbackRef.get(), new OlaResponse(600,
                                    "",
                                    235,
                                    null));
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callbackRef.get(), new
                                OlaResponse(600, e.getMessage(), 235, null));
                        responseReader.close();
                        OlaLog.logDebugWithThrowable(TAG, "", e);

                    }

                }
            }
        });
    }

    /**
     * The txn string is sent unchanged as the request body, without wrapping. The caller-chosen
     * responseCode takes the place of a fixed code in every OlaResponse posted.
     */
    void getDebitStatus(String txn,
                        WeakReference<OlaMoneyCallback> callbackRef,
                        int responseCode,
                        VolleyTag volleyTag) throws IllegalArgumentException, IllegalStateException {

        if (callbackRef.get() == null) {
            return;
        }
        // The transaction is checked before the tokens. A null or empty txn therefore fails with
        // 625, even for a logged-out user, and no request is made.
        if (txn != null && !txn.isEmpty()) {

            if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
                client.postFailure(callbackRef.get(), new OlaResponse(630,
                        "The user is either not logged in or the access token is corrupted. Log the user in again.",
                        responseCode,
                        null));
                return;
            }

            final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                    .setUrl(olaMoneyBaseUrl + "/v5/debitstatus")
                    .setMethod(Request.Method.POST)
                    .setBody(txn)
                    .addHeader("Authorization",
                            "Bearer " + client.getSessionInfo().getAccessToken())
                    .addHeader("X-Auth-Key", (client.getAuthToken() != null) ?
                            URLEncoder.encode(client.getAuthToken()) :
                            "")
                    .addHeader("X-Flow-Id", client.getAdvertisingId()).build();

            // Tags the request with the caller's VolleyTag. debitBill and getDirectDebitStatus set
            // no tag.
            request.setTag(volleyTag);

            client.enqueueRequest(request, new ReaderCallback() {

                @Override
                public void onError(Reader responseReader, Throwable error) throws IOException {
                    // Every transport error maps to 605 with an empty message. Unlike debitBill,
                    // this method does not single out a lost connection and does not read a
                    // message from the error body.
                    String msg = "";
                    client.postFailure(callbackRef.get(), new OlaResponse(605, msg, responseCode, null));
                    OlaLog.logDebugWithThrowable(TAG, "", error);

                    if (responseReader != null) {
                        responseReader.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    // Uses the same outcome mapping as debitBill's onResponse, with the caller's
                    // responseCode in place of 235.
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(), new OlaResponse(605, "", responseCode, null));
                    } else {

                        try {
                            DebitPaymentResponse responseObj = readJson(responseReader, DebitPaymentResponse.class);

                            if (responseObj != null)
                                //Actual success
                                client.postSuccess(callbackRef.get(), new OlaResponse(777, "", responseCode, responseObj));
                            else
                                client.postFailure(callbackRef.get(), new OlaResponse(600, "", responseCode, null));
                        } catch (OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(), new
                                    OlaResponse(600, e.getMessage(), responseCode, null));
                            responseReader.close();
                            OlaLog.logDebugWithThrowable(TAG, "", e);
                        }
                    }
                }
            });

        } else {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "", responseCode, null));
        }

    }

    /**
     * Every result this method posts uses the fixed code 236. Both bill and txnId are required.
     */
    void getDirectDebitStatus(String bill, String txnId, final WeakReference<OlaMoneyCallback> callbackRef
    ) throws IllegalArgumentException, IllegalStateException {

        if (callbackRef.get() == null) {
            return;
        }

        // If either argument is null or empty, the call fails with 625 before any token check or
        // request.
        if (bill != null && !bill.isEmpty() && txnId != null && !txnId.isEmpty()) {

            if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
                client.postFailure(callbackRef.get(), new OlaResponse(630,
                        "The user is either not logged in or the access token is corrupted. Log the user in again.",
                        236,
                        null));
                return;
            }

            JsonObject billObject = new JsonObject();
            // A bill of {"id":7} with txnId "T1" gives the body {"bill":{"id":7},"txn_id":"T1"}.
            // The bill must be valid JSON text.
            billObject.add("bill", new JsonParser().parse(bill));
            billObject.addProperty("txn_id", txnId);

            final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                    .setUrl(olaMoneyBaseUrl + "/v5/directdebitstatus")
                    .setMethod(Request.Method.POST)
                    .setBody(billObject.toString())
                    .addHeader("Authorization",
                            "Bearer " + client.getSessionInfo().getAccessToken())
                    .addHeader("X-Auth-Key", (client.getAuthToken() != null) ?
                            URLEncoder.encode(client.getAuthToken()) :
                            "")
                    .addHeader("X-Flow-Id", client.getAdvertisingId()).build();

            // Errors map to 605 and responses are mapped as in getDebitStatus, always with 236. No
            // tag is set on this request.
            client.enqueueRequest(request, new ReaderCallback() {

                @Override
                public void onError(Reader responseReader, Throwable error) throws IOException {
                    String msg = "";
                    client.postFailure(callbackRef.get(), new OlaResponse(605, msg, 236, null));
                    OlaLog.logDebugWithThrowable(TAG, "", error);

                    if (responseReader != null) {
                        responseReader.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(), new OlaResponse(605, "", 236, null));
                    } else {

                        try {
                            DebitPaymentResponse responseObj = readJson(responseReader, DebitPaymentResponse.class);
                            if (responseObj != null)
                                //Actual success
                                client.postSuccess(callbackRef.get(), new OlaResponse(777,
                                        "",
                                        236,
                                        responseObj));
                            else
                                client.postFailure(callbackRef.get(), new OlaResponse(600,
                                        "",
                                        236,
                                        null));
                        } catch (OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(), new
                                    OlaResponse(600, e.getMessage(), 236, null));
                            responseReader.close();
                            OlaLog.logDebugWithThrowable(TAG, "", e);
                        }
                    }
                }
            });
        } else {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "", 236, null));
        }

    }

    /**
     * requestObject is posted unchanged as the body. Every result carries the fixed code 234, and
     * a successful reply is read as an ExternalMerchantPaymentBreakup.
     */
    void handleDebitBill(String requestObject,
                         String signature, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) throws IllegalArgumentException, IllegalStateException {
        if (callbackRef.get() == null) {
            return;
        }
        // A null or empty requestObject fails with 625 before the token check, and no request is
        // sent.
        if (requestObject != null && !requestObject.isEmpty()) {
            if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) &&
                    TextUtils.isEmpty(client.getAuthToken())) {
                client.postFailure(callbackRef.get(),
                        new OlaResponse(630,
                                "The user is either not logged in or the access token is corrupted. Log the user in again.",
                                234,
                                null));
                return;
            }
            OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                    .setUrl(olaMoneyBaseUrl + "/v5/handleDebitBill")
                    .setMethod(Request.Method.POST)
                    .setBody(requestObject)
                    .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                    .addHeader("X-Auth-Key", (client.getAuthToken() != null) ?
                            URLEncoder.encode(client.getAuthToken()) :
                            "")
                    .addHeader("X-Flow-Id", client.getAdvertisingId());

            if (!TextUtils.isEmpty(signature)) {
                builder.addHeader("signature", signature);
            }

            OlaMoneyRequest request = builder.build();
            // The request is tagged with volleyTag as given, even when it is null.
            request.setTag(volleyTag);
            client.enqueueRequest(request, new ReaderCallback() {

                @Override
                public void onError(Reader responseReader, Throwable error) throws IOException {
                    String msg = "";
                    // Handles errors as debitBill does: 637 for a lost connection, otherwise 605
                    // with the server's message when the error body parses. Here the logging and
                    // closing below also run after the no-connection case.
                    if (isNoConnectionError(responseReader, error)) {
                        client.postFailure(callbackRef.get(), new OlaResponse(637, msg, 234, null));
                    } else {
                        if (responseReader != null) {
                            try {
                                ErrorResponse errorResponse = readJson(responseReader, ErrorResponse.class);
                                if (errorResponse != null) {
                                    msg = errorResponse.message;
                                }
                            } catch (OlaJsonParseException e) {
                                // Ignore this error.
                            }
                        }
                        client.postFailure(callbackRef.get(), new OlaResponse(605, msg, 234, null));
                    }
                    OlaLog.logDebugWithThrowable(TAG, "", error);

                    if (responseReader != null) {
                        responseReader.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(), new OlaResponse(605, "", 234, null));
                    } else {

                        try {
                            // Of the four methods, only this one reads the success body as
                            // ExternalMerchantPaymentBreakup instead of DebitPaymentResponse.
                            ExternalMerchantPaymentBreakup responseObj = readJson(responseReader, ExternalMerchantPaymentBreakup.class);
                            if (responseObj != null)
                                //Actual success
                                client.postSuccess(callbackRef.get(), new OlaResponse(777,
                                        "",
                                        234,
                                        responseObj));
                            else
                                client.postFailure(callbackRef.get(), new OlaResponse(600,
                                        "",
                                        234,
                                        null));
                        } catch (OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(), new
                                    OlaResponse(600, e.getMessage(), 234, null));
                            responseReader.close();
                            OlaLog.logDebugWithThrowable(TAG, "", e);
                        }

                    }
                }
            });
        } else {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "", 234, null));
        }
    }

    /**
     * Only the type of the error is tested, so any NoConnectionError or subclass of it counts. The
     * reader argument plays no part in the answer.
     */
    boolean isNoConnectionError(Reader responseReader, Throwable error) throws IOException {
        return (error instanceof NoConnectionError);
    }

}
