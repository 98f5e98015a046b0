/*
 * Asks the feedback service whether to request feedback after a given trigger action, and posts
 * the parsed RatingDetailResponse to a weakly held callback. Parsing and error reporting go
 * through the base-class helpers parseResponse and handleError, with request id 752 on every
 * outcome.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

class FeedbackEndpoint extends Endpoint {

    /**
     * Shared client that supplies the access token, the request queue and the result posting.
     */
    private OlaClient client;

    FeedbackEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed " +
                    "while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * Only the access token is checked here, not the auth token; a null reference returns
     * silently.
     */
    void requestFeedback(final FeedbackTriggerEnum action, final WeakReference<OlaMoneyCallback> callbackRef) {

        if (callbackRef == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", 752, null));
            return;
        }

        // The trigger action is sent as its toString() value in the triggerAction query parameter.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(userFeedbackUrl + "/v1/user/feedback/askOnSuccess")
                .setMethod(Request.Method.GET)
                .addQueryParam("triggerAction", action.toString())
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .build();

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) {

                // Success is posted here only when the base-class parseResponse returns a non-null
                // result.
                RatingDetailResponse appRating = parseResponse(reader, RatingDetailResponse.class, client, 752, callbackRef);

                if (appRating != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 752, appRating));
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) {
                // Error reporting is handed entirely to the base-class handleError, which also
                // receives the request.
                handleError(reader, t, client, 752, callbackRef, request);
            }
        });
    }

}
