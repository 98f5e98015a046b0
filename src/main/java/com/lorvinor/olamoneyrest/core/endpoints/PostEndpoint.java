/*
 * Sends a JSON body, made by Gson from a string map, to a caller-supplied path under baseUrl using
 * HTTP PUT. The parsed StatusResponse or the error goes to a weakly held callback under the
 * caller's request id. A 400 reply with a parseable error body is forwarded as an ErrorResponse;
 * every other failure posts 605 with no payload.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Map;

class PostEndpoint extends Endpoint {

    private static final String logTag = "d";

    /**
     * Shared client that supplies the access token, the request queue and the result posting.
     */
    private OlaClient client;

    PostEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed " +
                    "while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * callbackRef must be non-null, because its referent is read before any other check; postTag,
     * when non-null, tags the request.
     */
    public void postRequest(String url, Map<String, String> body, WeakReference<OlaMoneyCallback> callbackRef, String postTag, final int requestId) {

        final WeakReference<OlaMoneyCallback> finalCallBack = callbackRef;

        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. " +
                    "Log the user in again.", requestId, null));
            return;
        }

        // The full URL is baseUrl with the given path appended directly; no separator is added.
        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(baseUrl + url).setMethod(Request.Method.PUT).addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken());

        // A map such as {amount=10} becomes {"amount":"10"}; a null map becomes the JSON text
        // null.
        String jsonBody = new Gson().toJson(body);

        builder.body = jsonBody;

        final OlaMoneyRequest request = builder.build();

        if (postTag != null) {
            request.setTag(postTag);
        }
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    client.postFailure(finalCallBack.get(), new OlaResponse(605, "", requestId, null));
                } else {
                    try {
                        // The status response is posted as success even if parsing yields null;
                        // only exceptions turn into failure 600.
                        StatusResponse statusResponse = readJson(reader, StatusResponse.class);
                        client.postSuccess(finalCallBack.get(), new OlaResponse(777, "", requestId, statusResponse));
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(finalCallBack.get(), new OlaResponse(600, e.getMessage(), requestId, null));
                        OlaLog.logDebugWithThrowable(logTag, "", e);
                    } finally {
                        // The finally block closes the reader on both the success path and the
                        // parse-failure path.
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // Only a VolleyError whose network response has status 400 gets its body parsed.
                if (t != null && (t instanceof VolleyError)) {
                    NetworkResponse nwError = ((VolleyError) t).networkResponse;
                    if (nwError != null && nwError.statusCode == 400) {
                        try {
                            ErrorResponse errorResponse = readJson(reader, ErrorResponse.class);
                            if (errorResponse != null) {
                                // With a parsed error body, the reader is closed here and the
                                // method returns, so the generic 605 post below is skipped.
                                reader.close();
                                client.postFailure(finalCallBack.get(), new OlaResponse(605, "", requestId, errorResponse));
                                return;
                            }
                        } catch (OlaJsonParseException | IOException e) {
                            //do nothing
                        }
                    }
                }

                // Any other failure, including a 400 whose body is empty or cannot be read or
                // parsed, posts 605 with no payload and then closes the reader if there is one.
                client.postFailure(finalCallBack.get(), new OlaResponse(605, "", requestId, null));
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }

}
