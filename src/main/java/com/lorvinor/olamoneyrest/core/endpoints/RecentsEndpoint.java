/*
 * Fetches the user's recent transactions with a GET request, filtered by the optional transaction
 * type, service type and sub type. Error handling and body parsing go to shared Endpoint helpers
 * under the code 212. When a reply parses, updateRecents works out which cached recents category
 * the filters describe. It replaces that category in the session store, saves the reply and posts
 * a sticky RecentsFetchEvent, all before success is posted to the caller.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import de.greenrobot.event.EventBus;

import java.io.Reader;
import java.lang.ref.WeakReference;

class RecentsEndpoint extends Endpoint {

    /**
     * Non-null after construction. It gives access to the session store that updateRecents
     * changes.
     */
    private OlaClient client;

    RecentsEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * planType is the sub type that fetchRecentTransactions receives as type.
     */
    private void updateRecents(Context context, RecentsTransactionsResponse responseObj, String transactionType, String serviceType, String planType) {
        // When the context or the transaction list is null, the cache is left as it is, but the
        // sticky event below is still posted.
        if (context != null && responseObj.recentTransactions != null) {
            // Kept as the category when transactionType is empty or matches no branch, or when
            // serviceType matches no case.
            RecentsEnum type = RecentsEnum.TYPE_DASHBOARD;
            OMSessionInfo omSessionInfo = client.getSessionInfo();
            if (!TextUtils.isEmpty(transactionType)) {
                // This match is case-sensitive. serviceType must be non-null on this path, because
                // a switch on a null String throws NullPointerException.
                if (transactionType.equals("servicepayment")) {
                    switch (serviceType) {
                        case "electricity":
                            type = RecentsEnum.TYPE_ELECTRICITY;
                            break;
                        case "gas":
                            type = RecentsEnum.TYPE_GAS;
                            break;
                        case "dth":
                            type = RecentsEnum.TYPE_DTH;
                            break;
                        case "mobile": {
                            // Any planType other than exactly "prepaid", including null or a
                            // different case, selects the bill category for mobile and data card.
                            if ("prepaid".equals(planType)) {
                                type = RecentsEnum.TYPE_MOBILE_RECHARGE;
                            } else {
                                type = RecentsEnum.TYPE_MOBILE_BILL;
                            }
                        }
                        break;
                        case "datacard": {
                            if ("prepaid".equals(planType)) {
                                type = RecentsEnum.TYPE_DATA_CARD_RECHARGE;
                            } else {
                                type = RecentsEnum.TYPE_DATA_CARD_BILL;
                            }
                        }
                        break;
                        case "metro": {
                            type = RecentsEnum.TYPE_METRO;
                        }
                        break;
                    }
                } else if (transactionType.equals("peer")) {
                    type = RecentsEnum.TYPE_P2P;
                } else if (transactionType.equalsIgnoreCase("pg")) {
                    if (!TextUtils.isEmpty(serviceType)) {
                        switch (serviceType.toLowerCase()) {
                            case "payzapp":
                                type = RecentsEnum.TYPE_ADD_MONEY_PAYZAPP;
                                break;
                            case "dortarix":
                                type = RecentsEnum.TYPE_ADD_MONEY_DORTARIX;
                                break;
                            case "upi":
                                type = RecentsEnum.TYPE_ADD_MONEY_UPI;
                                break;
                            case "payu":
                            // "payu" and every unrecognised gateway name fall into the PayU
                            // category.
                            default:
                                type = RecentsEnum.TYPE_ADD_MONEY_PAYU;
                        }
                    } else {
                        type = RecentsEnum.TYPE_ADD_MONEY_PAYZAPP;
                        omSessionInfo.removeRecents(
                                RecentsEnum.TYPE_ADD_MONEY_DORTARIX,
                                RecentsEnum.TYPE_ADD_MONEY_UPI,
                                RecentsEnum.TYPE_ADD_MONEY_PAYU);
                    }
                }
            }
            // The category's old entries are removed before the reply is saved, so entries from
            // the earlier fetch are dropped rather than mixed with the new ones.
            omSessionInfo.removeRecents(type);
            omSessionInfo.saveRecents(responseObj);
        }
        // A sticky post stays with EventBus, so subscribers that register later still get the
        // latest event. It is posted whether or not anything was saved.
        EventBus.getDefault().postSticky(new RecentsFetchEvent());
    }

    /**
     * @param max             number of transactions that needs to be fetched.
     * @param transactionType type of transactions
     * @param serviceType     service type of transactions
     * @param type            sub type of transactions
     * @param callback        callback to be invoked when a result is received.
     */
    void fetchRecentTransactions(
            final int max,
            final String transactionType,
            final String serviceType,
            final String type,
            final WeakReference<OlaMoneyCallback> callback,
            final VolleyTag volleyTag
    ) throws IllegalArgumentException, IllegalStateException {

        // A collected callback means no request is made and nothing is posted.
        if (callback.get() == null) {
            return;
        }
        // Only the access token is checked here, unlike the debit endpoints, which also accept the
        // auth token alone.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    212,
                    null));
            return;
        }

        // For example, max 10 with transactionType "peer" and no other filters produces the query
        // max=10&transactionType=peer.
        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v4/users/recentTransactions")
                .setMethod(Request.Method.GET)
                .addQueryParam("max", String.valueOf(max))
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken());

        if (!TextUtils.isEmpty(transactionType)) {
            builder = builder.addQueryParam("transactionType", transactionType);
        }

        if (!TextUtils.isEmpty(serviceType)) {
            builder = builder.addQueryParam("serviceType", serviceType);
        }

        if (!TextUtils.isEmpty(type)) {
            builder = builder.addQueryParam("type", type);
        }

        final OlaMoneyRequest request = builder.build();

        // A tag is set only when one is supplied.
        if (volleyTag != null)
            request.setTag(volleyTag);

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader responseReader, Throwable error) {
                // All error reporting is delegated, with the code 212 and the request that failed.
                handleError(responseReader, error, client, 212, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                RecentsTransactionsResponse responseObject = parseResponse(responseReader,
                        RecentsTransactionsResponse.class,
                        client,
                        212,
                        callback);
                // A null result means the helper did not yield a response object, so nothing more
                // is done here.
                if (responseObject != null) {
                    // The cache update and the sticky event happen before success is posted to the
                    // caller. The sub type is passed as planType.
                    updateRecents(client.getContext(), responseObject, transactionType, serviceType, type);
                    client.postSuccess(callback.get(), new OlaResponse(777, "", 212, responseObject));
                }
            }
        });

    }

}
