/*
 * Issues four kinds of request for the logged-in user: transaction history, BBPS transaction
 * history, support-issue submission and support-direction lookup. Each result goes back to a
 * weakly held OlaMoneyCallback through the shared OlaClient. Each method returns without posting
 * anything when the callback has been released, and posts a 630 failure when the session has no
 * access token. Otherwise it builds a request with a Bearer header and enqueues it. The two
 * history calls use their own parse-and-report callbacks and wrap their token and transport
 * failures in TransactionOlaResponse, which carries afterTime and transactionType back. The
 * support calls leave failures to the inherited handleError and parsing to parseResponse.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ResponseReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.request.SubmitTxnIssue;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.SupportDirectionResponse;
import com.lorvinor.olamoneyrest.models.responses.TransactionOlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class TransactionEndpoint extends Endpoint{

    private final static String TAG = "k0";
    /**
     * Final and set once; the constructor rejects null, so the methods use the client unchecked.
     */
    private final OlaClient client;

    TransactionEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing "+
                "this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * Loads one page of account transactions. afterTime is not sent to the server; it only travels
     * with transactionType in the TransactionOlaResponse failures. callbackRef must be non-null,
     * because get() is called on it directly.
     */
    void fetchTransactions(final String transactionType, final int noOfTransactions, long beforeTime, final long afterTime,
            final WeakReference<OlaMoneyCallback> callbackRef, final String transactionSubType, final boolean isBbps)
                throws IllegalArgumentException, IllegalStateException {


        if ((callbackRef.get() != null)) {
            // isBbps picks the response code, 131 for true and 130 for false. The same flag is
            // also sent below as optnl_fld_req, with the text "true" or "false".
            final int apiType = isBbps ? 131 : 130;
            if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {

                this.client.postFailure(callbackRef.get(),
                    new TransactionOlaResponse(630,
                        "The user is either not logged in or the access token is corrupted. Log the user in again.",
                        apiType, null, afterTime, transactionType));

            } else {
                String transactionUrl = olaMoneyBaseUrl + "/v4/account/transactions";

                // pageSize is noOfTransactions turned into text, so 20 becomes "20". No bound is
                // applied here, so zero or negative counts are sent as given.
                OlaMoneyRequest.RequestBuilder requestBuilder = new OlaMoneyRequest.RequestBuilder()
                    .setUrl(transactionUrl)
                    .setMethod(0)
                    .addQueryParam("pageSize", String.valueOf(noOfTransactions))
                    .addQueryParam("transactionType", transactionType)
                    .addQueryParam("transactionSubType", transactionSubType)
                    .addQueryParam("optnl_fld_req", String.valueOf(isBbps));

                requestBuilder.addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken());
                // Only a positive beforeTime is sent. For example, a beforeTime of 0 or -1 leaves
                // the parameter out of the request altogether.
                if (beforeTime > 0) {
                    requestBuilder.addQueryParam("beforeTime", String.valueOf(beforeTime));
                }

                final OlaMoneyRequest request = requestBuilder.build();
                this.client.enqueueRequest(request, new ResponseReaderCallback() {
                    @Override
                    public void onFailure(Reader volleyError, Throwable throwable) throws IOException {
                        // Every transport failure maps to 605 in a TransactionOlaResponse. The
                        // error body is never parsed; it is only closed after logging.
                        client.postFailure(callbackRef.get(),
                            new TransactionOlaResponse(605, "", apiType, null, afterTime, transactionType));

                        OlaLog.logDebugWithThrowable(TAG, "", throwable);
                        if (volleyError != null) {
                            volleyError.close();
                        }
                    }

                    @Override
                    public void onResponse(Reader responseReader) throws IOException {
                        // A null reader gives 605, the same as a transport failure. The parse
                        // failures below, however, use a plain OlaResponse with 600, so those
                        // responses do not include afterTime or transactionType.
                        if (responseReader == null) {
                            client.postFailure(callbackRef.get(),
                                new TransactionOlaResponse(605, "", apiType, null, afterTime, transactionType));
                        } else {
                            try {
                                // readJson maps the body to RecentTxnResponse, and either
                                // exception type it throws ends in the catch below.
                                final RecentTxnResponse response = readJson(responseReader, RecentTxnResponse.class);
                                if (response != null) {

                                    // On success the whole RecentTxnResponse is posted under 777
                                    // and the apiType chosen above, again as a plain OlaResponse.
                                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", apiType, response));

                                } else {
                                    client.postFailure(callbackRef.get(),
                                        new OlaResponse(600, "", apiType, null));
                                }
                            } catch (final OlaJsonParseException | IOException e) {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, e.getMessage(), apiType, null));
                                // The reader is closed here only after a parse or IO exception.
                                responseReader.close();
                            }
                        }
                    }
                });

            }
        }

    }

    /**
     * Same flow as fetchTransactions, but it calls the bbpsTransactions path and does not send
     * optnl_fld_req. isBbps still selects 131 or 130 as the response code.
     */
    void fetchBbpsTransactions(final String transactionType, final int noOfTransactions, long beforeTime, final long afterTime,
        final WeakReference<OlaMoneyCallback> callbackRef, final String transactionSubType, final boolean isBbps)
        throws IllegalArgumentException, IllegalStateException {

        if ((callbackRef.get() != null)) {
            final int apiType = isBbps ? 131 : 130;
            if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {

                this.client.postFailure(callbackRef.get(),
                    new TransactionOlaResponse(630,
                        "The user is either not logged in or the access token is corrupted. Log the user in again.",
                        apiType, null, afterTime, transactionType));

            } else {
                String transactionUrl = olaMoneyBaseUrl + "/v4/account/bbpsTransactions";

                OlaMoneyRequest.RequestBuilder requestBuilder = new OlaMoneyRequest.RequestBuilder()
                    .setUrl(transactionUrl)
                    .setMethod(0)
                    .addQueryParam("pageSize", String.valueOf(noOfTransactions))
                    .addQueryParam("transactionType", transactionType)
                    .addQueryParam("transactionSubType", transactionSubType);

                requestBuilder.addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken());
                if (beforeTime > 0) {
                    // As in fetchTransactions, beforeTime is added only when it is positive.
                    requestBuilder.addQueryParam("beforeTime", String.valueOf(beforeTime));
                }

                final OlaMoneyRequest request = requestBuilder.build();
                this.client.enqueueRequest(request, new ResponseReaderCallback() {
                    @Override
                    public void onFailure(Reader volleyError, Throwable throwable) throws IOException {
                        client.postFailure(callbackRef.get(),
                            new TransactionOlaResponse(605, "", apiType, null, afterTime, transactionType));

                        OlaLog.logDebugWithThrowable(TAG, "", throwable);
                        if (volleyError != null) {
                            volleyError.close();
                        }
                    }

                    @Override
                    public void onResponse(Reader responseReader) throws IOException {
                        if (responseReader == null) {
                            client.postFailure(callbackRef.get(),
                                new TransactionOlaResponse(605, "", apiType, null, afterTime, transactionType));
                        } else {
                            try {
                                final RecentTxnResponse response = readJson(responseReader, RecentTxnResponse.class);
                                if (response != null) {

                                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", apiType, response));

                                } else {
                                    client.postFailure(callbackRef.get(),
                                        new OlaResponse(600, "", apiType, null));
                                }
                            } catch (final OlaJsonParseException | IOException e) {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, e.getMessage(), apiType, null));
                                responseReader.close();
                            }
                        }
                    }
                });

            }
        }

    }

    /**
     * Submits a transaction support issue as a JSON body, which a new Gson serializes from the
     * SubmitTxnIssue, using method 1. Every outcome is tagged 712.
     */
    void submitTransactionIssue(final SubmitTxnIssue request, final WeakReference<OlaMoneyCallback> callbackRef) {

        if (callbackRef.get() == null) {
            return;
        }

        // With no access token, a 630 failure is posted and the method returns before any
        // serialization or enqueueing.
        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {
            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    712, null));
            return;
        }

        final String issueTransactionUrl = olaMoneyBaseUrl + "/v4/account/transactions/support";
        final OlaMoneyRequest olaRequest = new OlaMoneyRequest.RequestBuilder()
            .setUrl(issueTransactionUrl)
            .setMethod(1)
            .setBody(new Gson().toJson(request, SubmitTxnIssue.class))
            .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
            .build();

        this.client.enqueueRequest(olaRequest, new ResponseReaderCallback() {
            @Override
            public void onFailure(Reader volleyError, Throwable throwable) {
                // Failure handling goes entirely to the inherited handleError, which also receives
                // the built request.
                handleError(volleyError, throwable, client, 712, callbackRef, olaRequest);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Only a non-null BareBoneResponse is posted, as a 777 success; when the result is
                // null, this method posts nothing further itself.
                BareBoneResponse response = TransactionEndpoint.this
                    .parseResponse(responseReader, BareBoneResponse.class, client, 712, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(),
                        new OlaResponse(777, "", 712, response));

                }
            }
        });

    }

    /**
     * Asks the orchestration service for the support direction of one transaction, sending orderId
     * as the transaction_id query parameter. Every outcome is tagged 716.
     */
    void fetchSupportDirection(String orderId, final WeakReference<OlaMoneyCallback> callbackRef) {

        if (callbackRef.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {
            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    716, null));
            return;
        }

        final String url = orchestrationUrl + "/v1/account/transaction/support-direction";
        // Only the bearer token and transaction_id are sent; orderId goes to the builder exactly
        // as it was passed in.
        final OlaMoneyRequest olaRequest = new OlaMoneyRequest.RequestBuilder()
            .setUrl(url)
            .setMethod(0)
            .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
            .addQueryParam("transaction_id", orderId)
            .build();

        this.client.enqueueRequest(olaRequest, new ResponseReaderCallback() {

            @Override
            public void onFailure(Reader volleyError, Throwable throwable) {
                handleError(volleyError, throwable, client, 716, callbackRef,
                    olaRequest);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Success works as in submitTransactionIssue: a non-null SupportDirectionResponse
                // is posted as 777 under 716, and a null result posts nothing here.
                SupportDirectionResponse response = TransactionEndpoint.this
                    .parseResponse(responseReader, SupportDirectionResponse.class, client,
                        716, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(),
                        new OlaResponse(777, "",
                            716, response));
                }
            }
        });

    }

}
