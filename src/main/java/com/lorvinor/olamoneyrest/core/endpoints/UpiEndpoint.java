/*
 * Handles three UPI operations against the Ola Money base URL: submitting a recharge payment,
 * listing recent UPI transactions and querying one transaction's status. Each method drops the
 * call when the weakly held callback is gone, and posts a 630 failure when the access token is
 * missing. Otherwise it builds an authorized request and adds an X-Flow-Id header from the
 * client's advertising id when that id is non-empty. It then attaches the optional VolleyTag and
 * enqueues the request on the shared OlaClient. Results come back through client.postSuccess or
 * client.postFailure, tagged 688, 687 or 690 respectively, with 777 for success.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ResponseReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.UPIRechargeRequest;
import com.lorvinor.olamoneyrest.models.UPIRechargeStatus;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIListResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIRechargeTypeResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class UpiEndpoint extends Endpoint {

    private final static String TAG = "l0";
    /**
     * Set once, by the constructor, which rejects null.
     */
    private OlaClient client;

    UpiEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing " +
                "this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = olaClient;
    }

    /**
     * Starts a UPI payment of amount to upi_id with an optional promocode, sent as a JSON body
     * using method 1. Every outcome is tagged 688. callbackRef must be non-null.
     */
    void submitUpiRecharge(boolean external, String upi_id, float amount, String promocode,
        final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {

        if (callbackRef.get() == null) {
            return;
        }

        // The token check comes before UPIRechargeRequest is built, so nothing is serialized for a
        // session without a token.
        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {


            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    688, null));

        } else {
            String upiPayUrl = olaMoneyBaseUrl + "/v1/upi/pay";

            // type is assigned only for external payments; otherwise it keeps whatever default
            // UPIRechargeRequest gives it. prodinfo is set to the fixed "ocandroidapp" on every
            // call.
            UPIRechargeRequest requestP = new UPIRechargeRequest();
            if (external) {
                requestP.type = "external";
            }
            requestP.upiId = upi_id;
            requestP.amount = amount;
            requestP.promocode = promocode;
            requestP.prodinfo = "ocandroidapp";

            // The builder is kept in a variable because the X-Flow-Id header is added
            // conditionally, after the fixed parts.
            OlaMoneyRequest.RequestBuilder upiPayRequestBuilder = new OlaMoneyRequest.RequestBuilder();
            upiPayRequestBuilder.setUrl(upiPayUrl)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
                .setBody(new Gson().toJson(requestP, UPIRechargeRequest.class));

            // The flow header is added only when the client's advertising id is non-empty, so
            // requests made without one carry no X-Flow-Id.
            if (!TextUtils.isEmpty(client.getAdvertisingId2())) {
                upiPayRequestBuilder.addHeader("X-Flow-Id", client.getAdvertisingId2());
            }

            final OlaMoneyRequest upiPayRequest = upiPayRequestBuilder.build();
            // A non-null tag is attached to the built request; a null tag skips setTag.
            if (tag != null) {
                upiPayRequest.setTag(tag);
            }

            this.client.enqueueRequest(upiPayRequest, new ResponseReaderCallback() {
                @Override
                public void onFailure(Reader volleyError, Throwable throwable) throws IOException {

                    // Unlike the other failure handlers here, this one tries to read the error
                    // body as an ErrorResponse and passes it as the failure payload. A body that
                    // fails to parse is logged and leaves the payload null. An IOException from
                    // readJson is not caught here and propagates out of onFailure.
                    ErrorResponse errorResponse = null;
                    if (volleyError != null) {
                        try {
                            errorResponse = readJson(volleyError, ErrorResponse.class);
                        } catch (OlaJsonParseException e) {
                            OlaLog.logInfoWithThrowable(TAG, "", e);
                        }
                        volleyError.close();
                    }

                    // A NoConnectionError becomes 637. Every other failure stays 605, including a
                    // null throwable, because instanceof is false for null.
                    int errorCode = 605;
                    if (throwable instanceof NoConnectionError) {
                        errorCode = 637;
                    }

                    client.postFailure(callbackRef.get(),
                        new OlaResponse(errorCode, "", 688, errorResponse));

                    OlaLog.logDebugWithThrowable(TAG, "", throwable);
                    if (volleyError != null) {
                        volleyError.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    // A null success reader posts 605, matching a transport failure rather than
                    // the 600 used for parse failures.
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(),
                            new OlaResponse(605, "", 688, null));
                    } else {
                        try {
                            // On success the whole UPIRechargeTypeResponse is posted.
                            final UPIRechargeTypeResponse response = readJson(responseReader, UPIRechargeTypeResponse.class);
                            if (response != null) {

                                client.postSuccess(callbackRef.get(),
                                    new OlaResponse(777, "", 688, response));

                            } else {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, "", 688, null));
                            }
                        } catch (final OlaJsonParseException | IOException e) {
                            // A parse or IO failure posts 600 with the exception message and then
                            // closes the reader.
                            client.postFailure(callbackRef.get(),
                                new OlaResponse(600, e.getMessage(), 688, null));
                            responseReader.close();
                        }
                    }
                }
            });

        }
    }

    /**
     * Fetches the user's recent UPI transactions, sending a fixed max query value of 10. Every
     * outcome is tagged 687.
     */
    void fetchUpiList(final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if (callbackRef.get() == null) {
            return;
        }

        // A missing token posts 630, and nothing is enqueued.
        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {


            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    687, null));

        } else {

            String upiListApiUrl = olaMoneyBaseUrl + "/v1/upi/list";

            OlaMoneyRequest.RequestBuilder upiListReqBuilder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(upiListApiUrl)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
                .addQueryParam("max", String.valueOf(10));

            // As in submitUpiRecharge, X-Flow-Id is left out when the advertising id is empty.
            if (!TextUtils.isEmpty(client.getAdvertisingId2())) {
                upiListReqBuilder.addHeader("X-Flow-Id", client.getAdvertisingId2());
            }

            final OlaMoneyRequest upiListRequest = upiListReqBuilder.build();
            if (tag != null) {
                upiListRequest.setTag(tag);
            }

            this.client.enqueueRequest(upiListRequest, new ResponseReaderCallback() {

                @Override
                public void onFailure(Reader volleyError, Throwable throwable) throws IOException {
                    // Every transport failure posts 605 here. The error body is never read; it is
                    // only closed after logging.
                    client.postFailure(callbackRef.get(),
                        new OlaResponse(605, "", 687, null));

                    OlaLog.logDebugWithThrowable(TAG, "", throwable);
                    if (volleyError != null) {
                        volleyError.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(),
                            new OlaResponse(605, "", 687, null));
                    } else {
                        try {
                            final UPIListResponse response = readJson(responseReader, UPIListResponse.class);
                            if (response != null) {

                                // Only the upiTransactionList field is posted, not the surrounding
                                // UPIListResponse, so the callback receives that field under 777.
                                client.postSuccess(callbackRef.get(),
                                    new OlaResponse(777, "", 687,
                                        response.upiTransactionList));

                            } else {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, "", 687, null));
                            }
                        } catch (final OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(),
                                new OlaResponse(600, e.getMessage(), 687, null));
                            responseReader.close();
                        }
                    }
                }
            });

        }
    }

    /**
     * Looks up the status of one UPI transaction, sending txnId as the txn_id query parameter.
     * Every outcome is tagged 690.
     */
    void fetchUpiStatus(String txnId, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if (callbackRef.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {


            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    690, null));

        } else {

            String upiStatusApiUrl = olaMoneyBaseUrl + "/v1/upi/status";

            OlaMoneyRequest.RequestBuilder upiStatusReqBuilder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(upiStatusApiUrl)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
                .addQueryParam("txn_id", txnId);

            // Again, the flow header is sent only when the advertising id is non-empty.
            if (!TextUtils.isEmpty(client.getAdvertisingId2())) {
                upiStatusReqBuilder.addHeader("X-Flow-Id", client.getAdvertisingId2());
            }

            final OlaMoneyRequest upiStatusRequest = upiStatusReqBuilder.build();
            if (tag != null) {
                upiStatusRequest.setTag(tag);
            }

            this.client.enqueueRequest(upiStatusRequest, new ResponseReaderCallback() {

                @Override
                public void onFailure(Reader volleyError, Throwable throwable) throws IOException {
                    // As in fetchUpiList, any transport failure is reported as 605 without reading
                    // the body.
                    client.postFailure(callbackRef.get(),
                        new OlaResponse(605, "", 690, null));

                    OlaLog.logDebugWithThrowable(TAG, "", throwable);
                    if (volleyError != null) {
                        volleyError.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(),
                            new OlaResponse(605, "", 690, null));
                    } else {
                        try {
                            // The body is read as UPIRechargeStatus and posted whole on success; a
                            // null result posts 600.
                            final UPIRechargeStatus response = readJson(responseReader, UPIRechargeStatus.class);
                            if (response != null) {

                                client.postSuccess(callbackRef.get(),
                                    new OlaResponse(777, "", 690, response));

                            } else {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, "", 690, null));
                            }
                        } catch (final OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(),
                                new OlaResponse(600, e.getMessage(), 690, null));
                            responseReader.close();
                        }
                    }
                }
            });

        }
    }

}
