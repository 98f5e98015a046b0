/*
 * Fetches a user's Si info and submits an Si subscription, each through an OlaMoneyRequest queued
 * on the shared OlaClient. getUserInfo parses the body into SiUserInfoResponse and reports under
 * 210. subscribe takes a SiUserInfoResponse as its JSON body, so a caller can pass back the object
 * getUserInfo delivered, and reports under 215. Both read bodies with readJson themselves, turning
 * a missing body into 605 and a null or unreadable one into 600.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SiSubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class SiEndpoint extends Endpoint {

    /**
     * Log tag handed to OlaLog when debug traces with a throwable are written.
     */
    private static final String TAG = "j0";
    private OlaClient client;

    /**
     * Rejects a null client up front, so the methods below can use it without checks.
     */
    SiEndpoint(OlaClient client) {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while "
                    + "constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    void getUserInfo(final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) {
        if (callbackRef.get() == null) {
            return;
        }
        // Only the session access token counts here; an auth token alone is not accepted.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 210, null));
            return;
        }

        OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/si/userInfo")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        if(volleyTag!=null)
         request.setTag(volleyTag);

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // Every transport or server error becomes 605 with no details; the error body is
                // never read, only closed.
                client.postFailure(callbackRef.get(), new OlaResponse(605, "", 210, null));
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 210, null));
                    return;
                }
                try {
                    SiUserInfoResponse analyticsResponse = readJson(reader, SiUserInfoResponse.class);
                    if (analyticsResponse != null) {
                        client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 210, analyticsResponse));
                    } else {
                        client.postFailure(callbackRef.get(), new OlaResponse(600, "", 210, null));
                    }
                } catch (OlaJsonParseException | IOException jpe) {
                    client.postFailure(callbackRef.get(), new OlaResponse(600, jpe.getMessage(), 210, null));
                    reader.close();
                    OlaLog.logDebugWithThrowable(TAG, "", jpe);
                }
            }
        });
    }

    /**
     * Unlike getUserInfo, this method does not check whether the callback is still reachable
     * before sending.
     */
    void subscribe(final SiUserInfoResponse userInfoResponse, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) {
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 215, null));
            return;
        }
        // The whole userInfoResponse object, status field included, becomes the request body.
        String requestBody = new Gson().toJson(userInfoResponse, SiUserInfoResponse.class);

        OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/si/subscribe")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .setBody(requestBody)
                .build();

        if(volleyTag!=null)
            request.setTag(volleyTag);

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                if (t instanceof VolleyError) {
                    // Only a 4xx reply, for example 404 but not 500, has its body parsed as an
                    // ErrorResponse; without a network response the generic path below runs.
                    if (((VolleyError) t).networkResponse != null && ((VolleyError) t).networkResponse.statusCode >= 400 && ((VolleyError) t).networkResponse.statusCode < 500) {
                        try {
                            ErrorResponse errorResponse = readJson(reader, ErrorResponse.class);
                            if (errorResponse != null) {
                                // The failure message is the name of the submitted object's
                                // omSiStatus value, and the parsed error body travels with it;
                                // this path returns early without logging or closing the reader.
                                client.postFailure(callbackRef.get(), new OlaResponse(605, userInfoResponse.omSiStatus.name(), 215, errorResponse));
                                return;
                            }
                        } catch (OlaJsonParseException | IOException ignored) {
                            // falls through to the generic failure below
                        }
                    }
                }
                // Any other error, including a 4xx body that yields null or fails to parse, is
                // reported as 605 with no payload.
                client.postFailure(callbackRef.get(), new OlaResponse(605, "", 215, null));
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                // A null body is reported as 605 instead of being handed to readJson.
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 215, null));
                    return;
                }
                try {
                    SiSubscribeResponse response = readJson(reader, SiSubscribeResponse.class);
                    if (response != null) {
                        client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 215, response));
                    } else {
                        client.postFailure(callbackRef.get(), new OlaResponse(600, "", 215, null));
                    }
                } catch (OlaJsonParseException | IOException jpe) {
                    // Read and parse errors are both reported as 600 with the exception text, and
                    // the reader is closed on this path.
                    client.postFailure(callbackRef.get(), new OlaResponse(600, jpe.getMessage(), 215, null));
                    reader.close();
                    OlaLog.logDebugWithThrowable(TAG, "", jpe);
                }
            }
        });
    }
}
