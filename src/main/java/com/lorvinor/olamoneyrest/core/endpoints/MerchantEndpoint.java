/*
 * Sends four authorised merchant requests (a QR code query, a merchant lookup by id, a peer
 * merchant lookup by phone number and a person-to-merchant transfer) and turns each reply into an
 * OlaResponse handed to the shared client. Each of the four request methods first rejects invalid
 * input with code 625, then posts 630 if no usable token is present, and only then builds an
 * OlaMoneyRequest and enqueues it with an anonymous ReaderCallback. queryQrCode and
 * fetchPeerMerchant leave reply decoding to the inherited parseResponse and handleError, while
 * fetchMerchant and transferP2M read the body themselves with readJson.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.P2MBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P2MTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.QRcodeResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class MerchantEndpoint extends Endpoint {

    /**
     * Log tag for the debug logging in fetchMerchant; getTag exposes it to the rest of the
     * package.
     */
    private static final String TAG = "z";
    /**
     * Set only by the constructor; it supplies the session and auth tokens and is the one path in
     * this class for enqueuing requests and posting results.
     */
    private OlaClient client;

    /**
     * Fails fast on a null client, so no method below needs its own null check on client.
     */
    MerchantEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * Tag 759 goes with every response from this method. callbackRef may already be cleared, and
     * in that case get() hands null to the client.
     */
    void queryQrCode(String qrcodeId, final WeakReference<OlaMoneyCallback> callbackRef) {
        // An empty or null qrcodeId posts 625 at once and sends nothing.
        if (TextUtils.isEmpty(qrcodeId)) {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "",
                    759, null));
            return;
        }
        // Only the session access token is accepted here, since the Authorization header below is
        // built from it.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            String errorMsg = "The user is either not logged in or the access token is corrupted. Log the user in again.";
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    errorMsg, 759, null));
            return;
        }
        // Declared final so the anonymous callback can pass this same request to handleError.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/qrcodes/query")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addQueryParam("qrcodeId", qrcodeId)
                .build();
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable error) {
                handleError(reader, error, client, 759, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {

                // Nothing is posted here when parseResponse returns null. Otherwise the status
                // decides: "success" in any letter case, e.g. "SUCCESS", yields 777 with the
                // parsed response, and any other status, such as "pending", yields 655.
                QRcodeResponse queryResponse = parseResponse(reader, QRcodeResponse.class, client, 759, callbackRef);
                if (queryResponse != null) {
                    if ("success".equalsIgnoreCase(queryResponse.status)) {
                        client.postSuccess(callbackRef.get(), new OlaResponse(777,
                                "", 759, queryResponse));
                    } else {
                        client.postFailure(callbackRef.get(), new OlaResponse(655,
                                "", 759, null));
                    }
                }
            }
        });
    }

    /**
     * Looks up a merchant by id, appended as a path segment under orchestrationUrl; every result
     * carries tag 680, and a VolleyTag is attached to the request only when it is non-null.
     */
    void fetchMerchant(String merchantId, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if (TextUtils.isEmpty(merchantId)) {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "",
                    680, null));
            return;
        }
        // Fails with 630 only when both the session access token and the client auth token are
        // empty; either one alone lets the request proceed.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())
                && TextUtils.isEmpty(client.getAuthToken())) {
            String errorMsg = "The user is either not logged in or the access token is corrupted. Log the user in again.";
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    errorMsg, 680, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(orchestrationUrl + "/v1/merchant")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addPathSegment(merchantId)
                .build();
        if (tag != null) {
            request.setTag(tag);
        }
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable error) throws IOException {
                // A 429 reply with a body is reported as 636 with an empty-string payload and
                // returns early; a 429 without a reader falls through to the generic 605 path
                // below.
                if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null) {
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        // HTTP 429: too many requests
                        if (networkResponse.statusCode == 429
                                && reader != null) {
                            client.postFailure(callbackRef.get(), new OlaResponse(636, "",
                                    680, ""));
                            reader.close();
                            return;
                        }
                    }
                }

                // Best-effort decoding of the error body: a parse failure is swallowed so
                // errorResponse stays null, and the reader is closed before 605 is posted with
                // whatever was decoded.
                ErrorResponse errorResponse = null;
                if (reader != null) {
                    try {
                        errorResponse = readJson(reader, ErrorResponse.class);
                    } catch (OlaJsonParseException ignored) {
                    }
                    reader.close();
                }
                client.postFailure(callbackRef.get(), new OlaResponse(605,
                        "", 680, errorResponse));
                OlaLog.d(TAG, "", error);
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                // A missing body counts as 605, the same code the error path uses.
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605,
                            "", 680, null));
                } else {
                    try {
                        MerchantNameResponse response = readJson(reader, MerchantNameResponse.class);
                        // A parsed reply whose name is null or empty is treated as failure 600
                        // even though the HTTP call itself succeeded.
                        if (response == null || TextUtils.isEmpty(response.name)) {
                            client.postFailure(callbackRef.get(), new OlaResponse(600,
                                    "", 680, null));
                        } else {
                            client.postSuccess(callbackRef.get(), new OlaResponse(777,
                                    "", 680, response));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Parse or read failures post 600 carrying the exception message, then
                        // close the reader and log the cause.
                        client.postFailure(callbackRef.get(), new OlaResponse(600,
                                e.getMessage(), 680, null));
                        reader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Mirrors queryQrCode for a phone number sent as the phoneNumber query parameter, with tag 760
     * on every result; success again needs a status of "success" ignoring case.
     */
    void fetchPeerMerchant(String phoneNumber, final WeakReference<OlaMoneyCallback> callbackRef) {
        if (TextUtils.isEmpty(phoneNumber)) {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "",
                    760, null));
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            String errorMsg = "The user is either not logged in or the access token is corrupted. Log the user in again.";
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    errorMsg, 760, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/peer/merchantDetails")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addQueryParam("phoneNumber", phoneNumber)
                .build();
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable error) {
                handleError(reader, error, client, 760, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {

                MerchantNameResponse response = parseResponse(reader, MerchantNameResponse.class, client, 760, callbackRef);
                if (response != null) {
                    if ("success".equalsIgnoreCase(response.status)) {
                        client.postSuccess(callbackRef.get(), new OlaResponse(777,
                                "", 760, response));
                    } else {
                        client.postFailure(callbackRef.get(), new OlaResponse(655,
                                "", 760, null));
                    }
                }
            }
        });
    }


    /**
     * Pays amountInPaise to the merchant identified by phoneNumber, and each result carries tag
     * 685. Input is rejected with 625 when the number is empty or the amount is zero or negative,
     * e.g. 0 or -100.
     */
    void transferP2M(String phoneNumber, int amountInPaise, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if (TextUtils.isEmpty(phoneNumber) || amountInPaise <= 0) {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "",
                    685, null));
            return;
        }
        // As in fetchMerchant, either token is enough to pass this check.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())
                && TextUtils.isEmpty(client.getAuthToken())) {
            String errorMsg = "The user is either not logged in or the access token is corrupted. Log the user in again.";
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    errorMsg, 685, null));
            return;
        }

        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder();
        // The builder goes through P2MRequestBuilder.apply first, so the URL, method, headers,
        // body and query parameter below are all set after whatever apply configured. The X-Mfa-Id
        // header takes the transaction id from the OMSessionInfo singleton, the JSON body is a
        // P2MBody holding the number, the amount, two nulls and two empty strings, and the same
        // number also goes out as the merchantId query parameter.
        final OlaMoneyRequest request = new P2MRequestBuilder(client).apply(builder)
                .setUrl(olaMoneyBaseUrl + "/v2/p2m")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addHeader("X-Mfa-Id", OMSessionInfo.getInstance().getTransactionId())
                .setBody(new Gson().toJson(new P2MBody(phoneNumber, amountInPaise,
                        null, null, "", "")))
                .addQueryParam("merchantId", phoneNumber)
                .build();
        if (tag != null) {
            request.setTag(tag);
        }
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable error) throws IOException {
                // Checked before the VolleyError branch, which NoConnectionError also satisfies,
                // so a lost connection gets its own code 637 instead of falling through to 605.
                if (error instanceof NoConnectionError) {
                    client.postFailure(callbackRef.get(), new OlaResponse(637,
                            "", 685, null));
                    return;
                }

                if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null) {
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        // client errors (4xx) may carry a message for the user
                        if (networkResponse.statusCode >= 400
                                && networkResponse.statusCode < 500
                                && reader != null) {
                            // If decoding throws or yields null, control falls through to the
                            // generic 605 below.
                            try {
                                ErrorResponse errorResponse = readJson(reader, ErrorResponse.class);
                                if (errorResponse != null) {
                                    // A server message becomes the payload only when both message
                                    // and errorCode are non-empty; e.g. a 400 body with a message
                                    // but no errorCode still posts 605 with null.
                                    String errMsg = null;
                                    if (!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                        errMsg = errorResponse.message;
                                    }
                                    client.postFailure(callbackRef.get(), new OlaResponse(605, "",
                                            685, errMsg));
                                    reader.close();
                                    return;
                                }
                            } catch (OlaJsonParseException ignored) {
                            }
                        }
                    }
                }
                // Generic failure for everything else, e.g. a 500 reply or a 4xx without a
                // decodable body; the reader is closed only when one exists.
                client.postFailure(callbackRef.get(), new OlaResponse(605, "",
                        685, null));
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605,
                            "", 685, null));
                } else {
                    try {
                        P2MTransferResponse response = readJson(reader, P2MTransferResponse.class);
                        if (response != null) {
                            // Both "success" and "pending", in any letter case, count as success
                            // and deliver the parsed P2MTransferResponse with 777; any other
                            // status gives 655, and a null parse result gives 600.
                            if ("success".equalsIgnoreCase(response.status)
                                    || "pending".equalsIgnoreCase(response.status)) {
                                client.postSuccess(callbackRef.get(), new OlaResponse(777, "",
                                        685, response));
                            } else {
                                client.postFailure(callbackRef.get(), new OlaResponse(655, "",
                                        685, null));
                            }
                        } else {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, "",
                                    685, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Read or parse failures post 600 with the exception message and close the
                        // reader.
                        client.postFailure(callbackRef.get(), new OlaResponse(600,
                                e.getMessage(), 685, null));
                        reader.close();
                    }
                }
            }
        });
    }

    /**
     * Package-level static accessors for a given endpoint's client and for the shared log tag.
     */
    static OlaClient getClient(MerchantEndpoint m) {
        return m.client;
    }

    static String getTag() {
        return TAG;
    }


}
