/*
 * Fetches the user's account summary and voucher/cash balance split, copies the results into the
 * OMSessionInfo singleton and reports the outcome to the caller. Each fetch checks its callback
 * and login tokens, then builds a request with a bearer header from client.getSessionInfo2() and
 * enqueues it with a ReaderCallback whose onError or onResponse runs later. Responses are parsed
 * with the inherited readJson or parseResponse, and results go back through client.postSuccess or
 * client.postFailure. All three fetches write to the same session singleton, so the wallet balance
 * ends up as whichever response arrived last.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.BalanceSplit;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Module for User Account Summary related features
 */

class AccountSummaryEndpoint extends Endpoint {

    /**
     * Log tag for the debug logs written when a request or its parsing fails.
     */
    private static final String TAG = AccountSummaryEndpoint.class.getSimpleName();

    /**
     * Supplies the tokens, the request queue and the post methods; the constructor guarantees it
     * is non-null.
     */
    private OlaClient client;

    /**
     * Rejecting a null client here lets every fetch dereference client without further checks.
     */
    AccountSummaryEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    // Gives the anonymous callbacks access to the endpoint's client.
    static OlaClient getClient(AccountSummaryEndpoint endpoint) {
        return endpoint.client;
    }

    @SuppressLint("ERADICATE_NULL_METHOD_CALL")
    void fetchAccountSummary(final Context context, final OlaMoneyCallback callback) {
        if (callback == null) {
            return;
        }
        // Fails with 630 only when both tokens are empty, so either one alone is enough to
        // proceed; a null context also fails here.
        if ((TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) || context == null) {
            client.postFailure(callback, new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 100, null));
            return;
        }
        context.getApplicationContext();

        // With no auth token this stays empty and X-Auth-Key is sent with an empty value;
        // otherwise URLEncoder escapes it, e.g. "a+b" becomes "a%2Bb".
        String authToken = "";
        // UTF-8 is a charset every Java platform must support, so the ignored exception leaves
        // authToken empty only in theory.
        try {
            if (client.getAuthToken() != null) {
                authToken = URLEncoder.encode(client.getAuthToken(), "UTF-8");
            }
        } catch (UnsupportedEncodingException ignored) {

        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/account/summary")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addHeader("X-Auth-Key", authToken)
                .build();
        // The callbacks run after the response arrives, so this method returns before any result
        // is posted.
        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // The failure is posted before logging, and the reader is closed only when one was
                // supplied.
                getClient(AccountSummaryEndpoint.this).postFailure(callback, new OlaResponse(605, "", 100, null));
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader response) throws IOException {
                // A null reader is reported as the same 605 failure as a transport error, without
                // attempting a parse.
                if (response == null) {
                    getClient(AccountSummaryEndpoint.this).postFailure(callback, new OlaResponse(605, "", 100, null));
                    return;
                }
                AccountSummary accountSummary = null;
                try {
                    // readJson can throw OlaJsonParseException or IOException; both fall to the
                    // catch below and become a 600 failure.
                    accountSummary = readJson(response, AccountSummary.class);
                    OMSessionInfo SessionInfo = OMSessionInfo.getInstance();
                    if (accountSummary != null) {
                        // The summary is stored whenever parsing succeeds, even if it has no
                        // balances and the caller later receives a failure.
                        SessionInfo.setAccountSummary(accountSummary);
                        Log.e("accounts_Res", "cash2");
                        // The wallet preference is only overwritten when the response carries one,
                        // so a missing field keeps the earlier value.
                        String spt = accountSummary.sptBalancePreference;
                        if (spt != null) {
                            SessionInfo.setWalletPreference(spt);
                        }
                    }

                    // Sums the cash balance plus remaining credit. Example: cash 50.0, credit
                    // accepted, creditLimit 100000 and outstanding 200.0 give 50 + (100000 / 100.0
                    // - 200) = 850.0.
                    double olaServiceBalance = 0;
                    if (accountSummary != null) {
                        if (accountSummary.balances != null) {
                            for (Balance balance : accountSummary.balances) {
                                if (balance == null) continue;
                                // Cash entries set the wallet balance and add to the total; with
                                // two cash entries both are summed, but the wallet balance keeps
                                // the last.
                                if (balance.name != null && balance.name.equals(Constants.BalanceTypes.cash.name())) {
                                    SessionInfo.setOlaWalletBalance(balance.amount);
                                    olaServiceBalance += balance.amount;
                                } else {
                                    // Credit counts only for PPplus users or users whose credit
                                    // attribute equals "accepted" ignoring case, and then only for
                                    // the outstanding entry with a positive creditLimit, which is
                                    // divided by 100 while balance amounts are used as is.
                                    if (accountSummary.isPPplusUser ||
                                            (accountSummary.userAttributes != null && accountSummary.userAttributes.credit.equalsIgnoreCase("accepted"))) {
                                        if (balance != null && balance.name != null && balance.name.equals(Constants.BalanceTypes.outstanding.name())) {
                                            if (accountSummary.userAttributes != null && accountSummary.userAttributes.creditLimit > 0) {
                                                olaServiceBalance += (accountSummary.userAttributes.creditLimit / 100.0) - balance.amount;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs even when balances is null, storing 0; SI status falls back to
                        // SiStatusEnum.none when siuserAttributes is absent.
                        SessionInfo.setServiceUsableBalance(olaServiceBalance);
                        SessionInfo.setSiStatus(accountSummary.siuserAttributes == null ? SiStatusEnum.none : accountSummary.siuserAttributes.omSiStatus);
                    }
                    // Success requires at least one balance entry; otherwise a 600 failure is
                    // posted even though session state was already updated above.
                    if (accountSummary != null && accountSummary.balances != null && accountSummary.balances.length > 0) {
                        // When the soft-block state is set and not "none" and
                        // fillSoftBlockConfigIfExists returns false, getUserConfig is fired with a
                        // no-op callback, and success is posted without waiting for it.
                        if (accountSummary.softBlockAttributes != null && accountSummary.softBlockAttributes.softBlockState != null && !"none".equalsIgnoreCase(accountSummary.softBlockAttributes.softBlockState)
                                && !SessionInfo.fillSoftBlockConfigIfExists(accountSummary)) {
                            getClient(AccountSummaryEndpoint.this).getUserConfig(context, new OlaMoneyCallback() {
                                @Override
                                public void onSuccess(OlaResponse olaResponse) {

                                }

                                @Override
                                public void onFailure(OlaResponse olaResponse) {

                                }
                            }, null);

                        }
                        getClient(AccountSummaryEndpoint.this).postSuccess(callback, new OlaResponse(777, "", 100, accountSummary));
                        return;
                    }

                    getClient(AccountSummaryEndpoint.this).postFailure(callback, new OlaResponse(600, "", 100, null));
                } catch (OlaJsonParseException | IOException e) {
                    // Carries the exception message; the reader is closed on this path before
                    // logging.
                    getClient(AccountSummaryEndpoint.this).postFailure(callback, new OlaResponse(600, e.getMessage(), 100, null));
                    response.close();
                    OlaLog.logDebugWithThrowable(TAG, "", e);
                }
            }
        });
    }


    @SuppressLint("ERADICATE_NULL_METHOD_CALL")
    void fetchAccountSummaryWithTag(final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) {
        if (callbackRef.get() == null) {
            return;
        }
        // Same token rule as fetchAccountSummary: either token is enough.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 100, null));
            return;
        }

        String authToken = "";
        try {
            if (client.getAuthToken() != null) {
                authToken = URLEncoder.encode(client.getAuthToken(), "UTF-8");
            }
        } catch (UnsupportedEncodingException ignored) {

        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/account/summary")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addHeader("X-Auth-Key", authToken)
                .build();
        // A null tag leaves the request untagged.
        if (volleyTag != null) {
            request.setTag(volleyTag);
        }
        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                getClient(AccountSummaryEndpoint.this).postFailure(callbackRef.get(), new OlaResponse(605, "", 100, null));
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader response) throws IOException {
                if (response == null) {
                    getClient(AccountSummaryEndpoint.this).postFailure(callbackRef.get(), new OlaResponse(605, "", 100, null));
                    return;
                }
                try {
                    AccountSummary accountSummary = null;
                    Log.e("accounts_Res", "cash3");
                    accountSummary = readJson(response, AccountSummary.class);
                    OMSessionInfo SessionInfo = OMSessionInfo.getInstance();

                    // The wallet preference is saved whenever parsing succeeds, even when no
                    // balances follow.
                    if (accountSummary != null) {
                        String spt = accountSummary.sptBalancePreference;
                        if (spt != null) {
                            SessionInfo.setWalletPreference(spt);
                        }
                    }

                    double olaServiceBalance = 0;
                    // Unlike fetchAccountSummary, the summary, service balance and SI status are
                    // written only when balances is non-empty, so an empty response leaves the
                    // earlier session values untouched.
                    if (accountSummary != null && accountSummary.balances != null && accountSummary.balances.length > 0) {
                        SessionInfo.setAccountSummary(accountSummary);
                        for (Balance balance : accountSummary.balances) {
                            // Entries with a null name are skipped up front, so the checks below
                            // can compare names directly.
                            if (balance == null || balance.name == null) continue;
                            if (balance.name.equals(Constants.BalanceTypes.cash.name())) {
                                SessionInfo.setOlaWalletBalance(balance.amount);
                                olaServiceBalance += balance.amount;
                            } else {
                                if (accountSummary.isPPplusUser ||
                                        (accountSummary.userAttributes != null && accountSummary.userAttributes.credit.equalsIgnoreCase("accepted"))) {
                                    if (balance.name.equals(Constants.BalanceTypes.outstanding.name())) {
                                        if (accountSummary.userAttributes != null && accountSummary.userAttributes.creditLimit > 0) {
                                            olaServiceBalance += (accountSummary.userAttributes.creditLimit / 100.0) - balance.amount;
                                        }
                                    }
                                }
                            }
                        }
                        SessionInfo.setServiceUsableBalance(olaServiceBalance);
                        SessionInfo.setSiStatus(accountSummary.siuserAttributes == null ? SiStatusEnum.none : accountSummary.siuserAttributes.omSiStatus);
                        getClient(AccountSummaryEndpoint.this).postSuccess(callbackRef.get(), new OlaResponse(777, "", 100, accountSummary));
                        return;
                    }
                    getClient(AccountSummaryEndpoint.this).postFailure(callbackRef.get(), new OlaResponse(600, "", 100, null));
                } catch (OlaJsonParseException | IOException e) {
                    // Carries the exception message; the reader is closed on this path before
                    // logging.
                    getClient(AccountSummaryEndpoint.this).postFailure(callbackRef.get(), new OlaResponse(600, e.getMessage(), 100, null));
                    response.close();
                    OlaLog.logDebugWithThrowable(TAG, "", e);
                }
            }
        });
    }


    /**
     * Needs only the access token, not the auth token, and passes 723 instead of 100 as the third
     * OlaResponse argument. Error handling and parsing go through the inherited handleError and
     * parseResponse.
     */
    void fetchVoucherCashBalanceSplit(final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) {


        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 723, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/account/getVoucherCashBalanceSplit")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();
        if (volleyTag != null) {
            request.setTag(volleyTag);
        }
        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, getClient(AccountSummaryEndpoint.this), 723, callbackRef, request);
            }

            @Override
            public void onResponse(Reader response) {
                BalanceSplit balanceResponse = parseResponse(response, BalanceSplit.class, getClient(AccountSummaryEndpoint.this), 723, callbackRef);
                // A null parse result ends the callback with no further posting from this method.
                if (balanceResponse == null) {
                    return;
                }

                OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
                // Amounts are divided by 100, e.g. cashBalance 12345 becomes 123.45; the cash
                // amount also replaces the wallet balance set by the account summary fetches.
                sessionInfo.setCashBalance((float) balanceResponse.cashBalance / 100);
                sessionInfo.setOlaWalletBalance(balanceResponse.cashBalance / 100F);
                sessionInfo.setCashBalanceText(balanceResponse.cashBalanceText);
                sessionInfo.setVoucherBalance((float) balanceResponse.voucherBalance / 100);
                sessionInfo.setVoucherBalanceText(balanceResponse.voucherBalanceText);

                // Success is posted only after all five session fields are written, so the
                // callback sees updated session values.
                getClient(AccountSummaryEndpoint.this).postSuccess(callbackRef.get(), new OlaResponse(777, "", 723, balanceResponse));
            }
        });
    }
}
