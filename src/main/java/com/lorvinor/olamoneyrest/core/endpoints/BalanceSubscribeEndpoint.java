/*
 * Sends an authenticated POST that subscribes the balance of one account to another and reports
 * the outcome through a weakly held OlaMoneyCallback. subscribe first checks that a session access
 * token or an auth token exists. It then serializes both account strings with Gson into the body
 * and hands the request to the shared OlaClient queue. The anonymous ReaderCallback turns the
 * reply into an OlaResponse: a parsed SubscribeResponse goes to postSuccess with code 777, while
 * empty, unparsable or failed replies go to postFailure. A failure carries a parsed SubscribeError
 * when a 4xx body holds one, and every result is tagged 165 with toAccount as its second argument.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.OlaSelectSubscriptionBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SubscribeError;
import com.lorvinor.olamoneyrest.models.responses.SubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class BalanceSubscribeEndpoint extends Endpoint {
    private static final String logTag = "i0";
    /**
     * Shared client that supplies the session tokens, the request queue and the postSuccess and
     * postFailure calls; the constructor guarantees it is non-null.
     */
    private OlaClient client;

    /**
     * Rejects a null client up front so every later method can dereference it without checks.
     */
    BalanceSubscribeEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint" +
                    " was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    void subscribe(String fromAccount, final String toAccount, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        // Only a null reference stops here; the callback itself is read through get() at each
        // post, after the response arrives.
        if (callbackRef == null) {
            return;
        }

        // Fails with code 630 only when both the access token and the auth token are empty; one
        // non-empty token is enough to send the request.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    165, null));
            return;
        }

        OlaSelectSubscriptionBody body = new OlaSelectSubscriptionBody(fromAccount, toAccount);
        String bodyString = new Gson().toJson(body, OlaSelectSubscriptionBody.class);

        // Method 1 is the value GenericRequestEndpoint maps from "POST"; the Bearer header always
        // uses the session access token.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(Endpoint.olaMoneyBaseUrl + "/v1/account/balance/subscribe")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .setBody(bodyString)
                .build();

        // A null tag is skipped, so the request is tagged only when the caller supplies one.
        if (tag != null) {
            request.setTag(tag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                // A null reader means there is no body to parse, reported as code 605.
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, toAccount, 165, null));
                } else {
                    try {
                        // A null result and a parse or I/O failure are both reported as 600; only
                        // a non-null SubscribeResponse reaches postSuccess.
                        SubscribeResponse subscribeResponse = readJson(reader, SubscribeResponse.class);
                        if (subscribeResponse == null) {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, toAccount, 165, null));
                        } else {
                            client.postSuccess(callbackRef.get(), new OlaResponse(777, toAccount, 165, subscribeResponse));
                        }
                    } catch (OlaJsonParseException | IOException exception) {
                        client.postFailure(callbackRef.get(), new OlaResponse(600, toAccount, 165, null));
                    } finally {
                        // The finally block closes the reader whether parsing succeeded or failed.
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                OlaLog.logInfoWithThrowable(logTag, "", t);

                if (t instanceof VolleyError) {
                    VolleyError err = (VolleyError) t;
                    if (err.networkResponse != null) {
                        int code = err.networkResponse.statusCode;
                        // Only a 4xx status whose body parses as SubscribeError yields a failure
                        // carrying that error. For example, a 404 with a readable error body posts
                        // 605 with it and returns, while a 500, a missing network response or a
                        // parse error falls through to the plain 605 below.
                        if (code >= 400 && code < 500) {
                            try {
                                SubscribeError se = readJson(reader, SubscribeError.class);
                                if (se != null) {
                                    client.postFailure(callbackRef.get(), new OlaResponse(605, toAccount, 165, se));
                                    reader.close();
                                    // Returning here keeps the generic 605 failure below from
                                    // being posted a second time.
                                    return;
                                }
                            } catch (OlaJsonParseException | IOException ex) {
                                // Nothing, move on.
                            }
                        }
                    }
                }

                // Fallback for every error not handled above; the reader may be null on this path,
                // hence the check before closing.
                client.postFailure(callbackRef.get(), new OlaResponse(605, toAccount, 165, null));
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }
}
