/*
 * Builds and sends three bill-generation calls and turns each reply into a success or failure post
 * on the shared client. Each method first checks its callback, amount and session tokens. It then
 * builds an OlaMoneyRequest with bearer and X-Auth-Key headers, enqueues it on the client, and
 * parses the reply reader into a GetBillResponse or an ErrorResponse. The two amount-based methods
 * share the client's expiry time: they reset it to zero before sending and move it forward only
 * when a bill comes back. Each method tags every outcome with its own request id: 691, 116 or 115.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.BillForRepaymentRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

class BillEndpoint extends Endpoint {

    /**
     * Tag passed to OlaLog for the exceptions logged by the callbacks below.
     */
    private static final String logTag = "e";

    /**
     * Shared client that supplies the session tokens, the request queue, the bill expiry time and
     * the success and failure posting; it is never null after construction.
     */
    private OlaClient client;

    /**
     * Rejects a null client up front, so every method can use it without its own null checks.
     */
    BillEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed " +
                    "while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * Requests a repayment bill by POSTing a JSON body built from the parsed SMS details, amount,
     * promo code and product info; results go to a callback held through a WeakReference.
     */
    void generateBillForRepayment(final double amount, final String promoCode, final String parsedSMS, final String signature, final WeakReference<OlaMoneyCallback> callbackRef) {
        // With no callback object there is nobody to notify, so nothing is sent.
        if (callbackRef == null || callbackRef.get() == null) {
            return;
        }
        // Zero or negative amounts fail without a network call; for example, amount 0 posts code
        // 625.
        if (amount <= 0) {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "", 691, null));
            return;
        }
        // The call goes ahead if either token is present; it fails with 630 only when both the
        // access token and the auth token are empty.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", 691, null));
            return;
        }

        // The expiry is zeroed before sending, so it stays zero unless this request returns a
        // bill.
        client.setExpiryTime(0L);

        // A null or empty promo code is sent as an empty string.
        final String finalPromo = TextUtils.isEmpty(promoCode) ? "" : promoCode;

        Type mapType = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson turns the SMS JSON into a generic map; a null parsedSMS gives a null map, and
        // malformed JSON throws here before any request is built.
        HashMap<String, Object> billDetailParsed = gson.fromJson(parsedSMS, mapType);

        // a bill without parsed details is an outstanding repayment
        String triggerText = (parsedSMS == null) ? "outstanding" : "direct";

        // The product info is ocandroidapp when isThisCabsApp() is true, otherwise omandroidapp.
        String prodInfo = (client.getSessionInfo().isThisCabsApp()) ? "ocandroidapp" : "omandroidapp";
        BillForRepaymentRequest req = new BillForRepaymentRequest(billDetailParsed, amount, finalPromo, prodInfo, triggerText);

        // The X-Auth-Key header carries the URL-encoded auth token, or an empty value when there
        // is no token.
        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/payuint/generateBillForType")
                .setMethod(Request.Method.POST)
                .setBody(toJson2(req, BillForRepaymentRequest.class))
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", (client.getAuthToken() != null) ? URLEncoder.encode(client.getAuthToken()) : "");
        // The flow id and signature headers are added only when they are non-empty, so a missing
        // value leaves the header out instead of sending a blank.
        if (!TextUtils.isEmpty(client.getAdvertisingId())) {
            builder.addHeader("X-Flow-Id", client.getAdvertisingId());
        }
        if (!TextUtils.isEmpty(signature)) {
            builder.addHeader("signature", signature);
        }

        final OlaMoneyRequest request = builder.build();

        // The reply callbacks read callbackRef again when the reply arrives, so they post to
        // whatever the reference holds at that time.
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {

                // A null reader on the response path is reported as failure 605.
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 691, null));
                } else {
                    try {
                        // A null bill is failure 600. Only a non-null bill moves the expiry to now
                        // plus 1200000 ms (20 minutes) and posts 777.
                        GetBillResponse billResponse = readJson(reader, GetBillResponse.class);
                        if (billResponse != null) {
                            client.setExpiryTime(System.currentTimeMillis() + 1200000);
                            client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 691, billResponse));
                        } else {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, "", 691, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Read and parse errors post 600 with the exception message, then close
                        // the reader and log the cause.
                        client.postFailure(callbackRef.get(), new OlaResponse(600, e.getMessage(), 691, null));
                        reader.close();
                        OlaLog.logInfoWithThrowable(logTag, "", e);
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // The error body is parsed on a best-effort basis: if parsing fails, errorResponse
                // stays null and the failure is still posted.
                ErrorResponse errorResponse = null;
                if (reader != null) {
                    try {
                        errorResponse = readJson(reader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                        //Do nothing
                    }
                    reader.close();
                }

                // A NoConnectionError maps to 637; every other error, including a null throwable,
                // maps to 605.
                int code = (t != null && t instanceof NoConnectionError) ? 637 : 605;

                client.postFailure(callbackRef.get(), new OlaResponse(code, "", 691, errorResponse));
                OlaLog.logInfoWithThrowable(logTag, "", t);
            }
        });
    }

    /**
     * Fetches a bill without a payment hash for a card BIN via GET. Unlike the other two methods,
     * it takes the callback directly, leaves the expiry time alone and never reports 637.
     */
    void generateBillNoHash(final String bin, final OlaMoneyCallback callback) {

        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callback, new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", 116, null));
            return;
        }

        // A null or empty bin is sent as an empty cardBin query value.
        OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v2/payuint/generateBillWithoutPaymentHash")
                .setMethod(Request.Method.GET)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", (client.getAuthToken() != null) ? URLEncoder.encode(client.getAuthToken()) : "")
                .addQueryParam("cardBin", TextUtils.isEmpty(bin) ? "" : bin)
                .build();

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {

                if (reader == null) {
                    client.postFailure(callback, new OlaResponse(605, "", 116, null));
                } else {
                    try {
                        GetBillResponse billResponse = readJson(reader, GetBillResponse.class);
                        if (billResponse != null) {
                            client.postSuccess(callback, new OlaResponse(777, "", 116, billResponse));
                        } else {
                            client.postFailure(callback, new OlaResponse(600, "", 116, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Read or parse errors post 600 with the exception message; this path does
                        // not log.
                        client.postFailure(callback, new OlaResponse(600, e.getMessage(), 116, null));
                        reader.close();
                    }
                }

            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                ErrorResponse errorResponse = null;
                if (reader != null) {
                    try {
                        errorResponse = readJson(reader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                        //Do nothing
                    }
                    reader.close();
                }

                // Every error, connection loss included, is posted as 605 with whatever error body
                // could be parsed.
                client.postFailure(callback, new OlaResponse(605, "", 116, errorResponse));
                OlaLog.logInfoWithThrowable(logTag, "", t);
            }
        });
    }

    /**
     * Requests a bill for an amount via GET, sending the amount, the upper-cased promo code and
     * the product info as query parameters.
     */
    void generateBill(final double amount, final String promoCode, final OlaMoneyCallback callback, VolleyTag tag) {

        if (callback == null) {
            return;
        }
        if (amount <= 0) {
            client.postFailure(callback, new OlaResponse(625, "", 115, null));
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callback, new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", 115, null));
            return;
        }

        // As in generateBillForRepayment, the expiry is zeroed before sending and set again only
        // when a bill is returned.
        client.setExpiryTime(0L);

        final String finalPromo = TextUtils.isEmpty(promoCode) ? "" : promoCode;

        // Example: amount 150.0 and promo save10 give amount=150.0 and promoCode=SAVE10;
        // String.valueOf keeps the decimal part.
        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v2/payuint/generateBill")
                .setMethod(Request.Method.GET)
                .addQueryParam("amount", String.valueOf(amount))
                .addQueryParam("promoCode", finalPromo.toUpperCase())
                .addQueryParam("prodInfo", (client.getSessionInfo().isThisCabsApp()) ? "ocandroidapp" : "omandroidapp")
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", (client.getAuthToken() != null) ? URLEncoder.encode(client.getAuthToken()) : "");
        if (!TextUtils.isEmpty(client.getAdvertisingId())) {
            builder.addHeader("X-Flow-Id", client.getAdvertisingId());
        }

        final OlaMoneyRequest request = builder.build();
        // A null tag leaves the request untagged.
        if (tag != null) {
            request.setTag(tag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {

                if (reader == null) {
                    client.postFailure(callback, new OlaResponse(605, "", 115, null));
                } else {
                    try {
                        GetBillResponse billResponse = readJson(reader, GetBillResponse.class);
                        if (billResponse != null) {
                            client.setExpiryTime(System.currentTimeMillis() + 1200000);
                            client.postSuccess(callback, new OlaResponse(777, "", 115, billResponse));
                        } else {
                            client.postFailure(callback, new OlaResponse(600, "", 115, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callback, new OlaResponse(600, e.getMessage(), 115, null));
                        reader.close();
                        OlaLog.logInfoWithThrowable(logTag, "", e);
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                ErrorResponse errorResponse = null;
                if (reader != null) {
                    try {
                        errorResponse = readJson(reader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                        // Unlike the other error handlers, this one logs a failed error-body
                        // parse.
                        OlaLog.logInfoWithThrowable(logTag, "", e);
                    }
                    reader.close();
                }

                int code = (t != null && t instanceof NoConnectionError) ? 637 : 605;

                client.postFailure(callback, new OlaResponse(code, "", 115, errorResponse));
                OlaLog.logInfoWithThrowable(logTag, "", t);
            }
        });
    }

}
