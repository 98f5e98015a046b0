/*
 * Fetches the user's profile using the session's access token. When a profile is returned, its
 * name, email and mobile go to the client through callAction before the response is posted to a
 * weakly held callback. Parsing and errors go through the base-class parseResponse and
 * handleError, and every outcome uses request id 751.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ProfileResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class ProfileEndpoint extends Endpoint {

    /**
     * Shared client that supplies the access token, the request queue, callAction and the result
     * posting.
     */
    private OlaClient client;

    ProfileEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed " +
                    "while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * callbackRef itself must be non-null; if its referent has been cleared, the method returns
     * before building any request.
     */
    void fetchProfile(final WeakReference<OlaMoneyCallback> callbackRef) {

        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", 751, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v3/users/profile")
                .setMethod(Request.Method.GET)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .build();

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) {

                // A null result from parseResponse ends this callback with no further post from
                // this method.
                ProfileResponse profileResponse = parseResponse(reader, ProfileResponse.class, client, 751, callbackRef);

                if (profileResponse != null) {
                    // A response without a profile section is reported as failure 600 and skips
                    // callAction.
                    if (profileResponse.profile != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("name", profileResponse.profile.name);
                        params.put("email", profileResponse.profile.email);
                        params.put("mobile", profileResponse.profile.mobile);

                        // callAction runs before postSuccess, so the client receives the profile
                        // fields before the callback does; its third argument is null.
                        client.callAction(13, params, null);

                        client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 751, profileResponse));
                    } else {
                        client.postFailure(callbackRef.get(), new OlaResponse(600, "", 751, null));
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) {
                // Error reporting is handed entirely to the base-class handleError, along with the
                // request.
                handleError(reader, t, client, 751, callbackRef, request);
            }
        });
    }

}
