/*
 * Builds authenticated dashboard and banner requests against orchestrationUrl, enqueues them on
 * the shared OlaClient and reports each outcome to a weakly held OlaMoneyCallback through
 * client.postSuccess or client.postFailure. Every method first drops the call if the callback has
 * been released. It then checks the session's access token, and for the two dashboard calls also
 * the app version name, before any request is built; a failed check posts a failure instead of
 * sending anything. Every response from a call carries that call's fixed code (761, 715 or 714),
 * and 777 marks a parsed success.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ResponseReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PostPaymentUpsellResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class DashboardEndpoint extends Endpoint {

    private final static String TAG = "k";

    /**
     * Shared client that supplies session data, the request queue and the post methods; it is set
     * once, by the constructor, which rejects null.
     */
    private OlaClient client;

    /**
     * Fails fast with IllegalArgumentException on a null client, so the methods below use the
     * client without checking it.
     */
    DashboardEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException(
                    "One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = olaClient;
    }

    /**
     * Requests the dashboard banners for the given context string, which is sent as the "context"
     * query parameter; every outcome is tagged 761.
     */
    void fetchUserBanners(final String context, final WeakReference<OlaMoneyCallback> callbackRef) {

        // Unlike the other methods here, this one also tolerates a null reference; in both cases
        // the call is dropped silently and nothing is posted.
        if (callbackRef == null || callbackRef.get() == null) return;

        // A null or empty access token posts failure 630 with a re-login message and returns
        // before building the request, which would otherwise carry a bare "Bearer " header.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    761, null));
            return;
        }

        final String bannerListUrl = orchestrationUrl + "/v1/userBanners/dashboard";

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
            .setUrl(bannerListUrl)
            .setMethod(0)
            .addQueryParam("context", context)
            .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
            .build();

        // The request runs asynchronously, and callbackRef is read again inside these callbacks,
        // so the referent may already have been cleared by the time they run.
        this.client.enqueueRequest(request, new ResponseReaderCallback() {
            @Override
            public void onFailure(Reader volleyError, Throwable throwable) {
                // Error reporting is left entirely to the inherited handleError, which also
                // receives the request and the code 761.
                handleError(volleyError, throwable, client, 761, callbackRef, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Only a non-null parsed result is posted as a 777 success; when parseResponse
                // returns null, this method posts nothing more itself.
                PostPaymentUpsellResponse response = DashboardEndpoint.this
                    .parseResponse(responseReader, PostPaymentUpsellResponse.class, client, 761,
                        callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(),
                        new OlaResponse(777, "", 761, response));

                }
            }
        });

    }

    /**
     * Fetches the wallet dashboard summary, and every outcome is tagged 715. callbackRef must be
     * non-null, because get() is called on it before any other check.
     */
    void fetchWalletDashboard(String token, long dashboard_in_ms, long emoney_in_ms, final WeakReference<OlaMoneyCallback> callbackRef,
        final String dashboardID) {
        if (callbackRef.get() == null) {
            return;
        }

        // The checks run in order: a missing access token gives 630, then a missing app version
        // name gives 625 with an empty message. For example, a session with a token but an empty
        // version posts 625 and sends nothing.
        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {

            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    715, null));

        } else if (TextUtils.isEmpty(this.client.getSessionInfo2().getAppVersionName())) {

            this.client.postFailure(callbackRef.get(),
                new OlaResponse(625, "", 715, null));

        } else {
            String oomSummary = orchestrationUrl + "/v1/walletDashboard";

            // Besides the bearer token, the request sends the session's app version, Android id,
            // advertising id and IMEI as headers, plus a fixed ShowInLink value of "1".
            final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(oomSummary)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
                .addHeader("appVersion", this.client.getSessionInfo2().getAppVersionName())
                .addHeader("X-Android-Id", this.client.getAndroidId2())
                .addHeader("advertisement_id", this.client.getSessionInfo2().getAdvertisingId())
                .addHeader("X-imei", this.client.getSessionInfo2().getmImeiNumber())
                .addHeader("ShowInLink", "1")
                .build();
            this.client.enqueueRequest(request, new ResponseReaderCallback() {
                @Override
                public void onFailure(Reader volleyError, Throwable throwable) throws IOException {

                    // After handleError reports the failure, the throwable is logged and the error
                    // body reader, if there is one, is closed.
                    handleError(volleyError, throwable, client, 715, callbackRef, request);

                    OlaLog.logDebugWithThrowable(TAG, "", throwable);
                    if (volleyError != null) {
                        volleyError.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    // There are three failure outcomes: no reader gives 605, a body that reads as
                    // null gives 600, and a parse or IO exception gives 600 carrying the exception
                    // message.
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(),
                            new OlaResponse(605, "", 715, null));
                    } else {
                        try {
                            final WalletDashboardResponse dashboardResponse = readJson(responseReader, WalletDashboardResponse.class);
                            if (dashboardResponse != null) {
                                client.postSuccess(callbackRef.get(),
                                    new OlaResponse(777, "", 715, dashboardResponse));
                            } else {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, "", 715, null));
                            }
                        } catch (final OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(),
                                new OlaResponse(600, e.getMessage(), 715, null));
                            // The reader is closed on this exception path.
                            responseReader.close();
                        }
                    }
                }
            });
        }

    }

    /**
     * Same flow as fetchWalletDashboard, but it calls the v2 combined dashboard, parses the body
     * as OMDashboardResponse and tags every outcome 714 instead of 715.
     */
    void fetchCombinedDashboard(String token, long dashboard_in_ms, long emoney_in_ms,
        final WeakReference<OlaMoneyCallback> callbackRef, final String dashboardID) {
        if (callbackRef.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(this.client.getSessionInfo2().getAccessToken())) {

            this.client.postFailure(callbackRef.get(),
                new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    714, null));

        } else if (TextUtils.isEmpty(this.client.getSessionInfo2().getAppVersionName())) {

            this.client.postFailure(callbackRef.get(),
                new OlaResponse(625, "", 714, null));

        } else {
            String oomSummary = orchestrationUrl + "/v2/combinedDashboard";

            final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(oomSummary)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + this.client.getSessionInfo2().getAccessToken())
                .addHeader("appVersion", this.client.getSessionInfo2().getAppVersionName())
                .addHeader("X-Android-Id", this.client.getAndroidId2())
                .addHeader("advertisement_id", this.client.getSessionInfo2().getAdvertisingId())
                .addHeader("X-imei", this.client.getSessionInfo2().getmImeiNumber())
                .addHeader("ShowInLink", "1")
                .build();
            this.client.enqueueRequest(request, new ResponseReaderCallback() {
                @Override
                public void onFailure(Reader volleyError, Throwable throwable) throws IOException {

                    handleError(volleyError, throwable, client, 714, callbackRef, request);

                    OlaLog.logDebugWithThrowable(TAG, "", throwable);
                    if (volleyError != null) {
                        volleyError.close();
                    }
                }

                @Override
                public void onResponse(Reader responseReader) throws IOException {
                    if (responseReader == null) {
                        client.postFailure(callbackRef.get(),
                            new OlaResponse(605, "", 714, null));
                    } else {
                        try {
                            // On success the whole OMDashboardResponse is posted with code 777; a
                            // null result falls through to the 600 failure below.
                            final OMDashboardResponse dashboardResponse = readJson(responseReader, OMDashboardResponse.class);
                            if (dashboardResponse != null) {
                                client.postSuccess(callbackRef.get(),
                                    new OlaResponse(777, "", 714, dashboardResponse));
                            } else {
                                client.postFailure(callbackRef.get(),
                                    new OlaResponse(600, "", 714, null));
                            }
                        } catch (final OlaJsonParseException | IOException e) {
                            client.postFailure(callbackRef.get(),
                                new OlaResponse(600, e.getMessage(), 714, null));
                            responseReader.close();
                        }
                    }
                }
            });
        }

    }

}
