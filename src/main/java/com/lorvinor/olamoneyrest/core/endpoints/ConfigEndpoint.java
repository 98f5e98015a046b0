/*
 * Fetches app and user configuration from the server, caches the results in the client's session
 * info and reports them to weakly held OlaMoneyCallbacks. fetchAppConfig posts a ConfigBody
 * describing the platform, OS release and app version to the v3 config path, and fetchUserConfig
 * posts to the v4 users/config path. fetchUserConfigDelayed answers at once from the cached KYC
 * detail and then repeats the v4 request with a 2000L delay. fetchUserConfigSync blocks on a
 * RequestFuture for up to 30 seconds and returns the parsed result. Parsed responses are stored
 * via setAppConfigResponse or setConfigDetail before the callback is posted, and codes 211 and 686
 * tag the app and user config results.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.ConfigBody;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ConfigEndpoint extends Endpoint {

    /**
     * Built from the base URL when the class loads; every users/config request in this class
     * shares it.
     */
    public static final String v4Url = olaMoneyBaseUrl + "/v4";
    private static final String logTag = "g";
    private OlaClient client;

    ConfigEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint" +
                    " was null or invalid. Please correct and try again.");
        }
        // A null client is rejected above, so every method here can call it directly.
        this.client = client;
    }
    /**
     * The config argument is passed unchanged into ConfigBody alongside the platform name, OS
     * release and app version.
     */
    void fetchAppConfig(String config, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        // callbackRef must be non-null here, since get() is called on it directly.
        if (callbackRef.get() == null) { // it would mean caller no longer exists.
            return;
        }

        // Only the access token is checked here, so a session holding just an auth token gets code
        // 630.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    211, null));
            return;
        }

        // The app version comes from the OMSessionInfo singleton, while the token comes from the
        // client's own session info.
        String currentVersion = OMSessionInfo.getInstance().getAppVersionName();
        ConfigBody configBody = new ConfigBody("android", Build.VERSION.RELEASE, currentVersion, config);
        // toJson2 is inherited from Endpoint and serializes the body against the ConfigBody type;
        // method 1 is the value mapped from "POST" in GenericRequestEndpoint.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v3/app/config")
                .setMethod(1)
                .setBody(toJson2(configBody, ConfigBody.class))
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .build();

        if (tag != null) {
            request.setTag(tag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 211, null));
                } else {
                    try {
                        ConfigResponse configResponse = readJson(reader, ConfigResponse.class);
                        if (configResponse == null) {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, "", 211, null));
                        } else {
                            // Caching happens before postSuccess so anything the callback triggers
                            // can read the fresh config from the session.
                            client.getSessionInfo().setAppConfigResponse(configResponse);
                            client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 211, configResponse));
                        }
                    } catch (OlaJsonParseException | IOException exception) {
                        // The exception message becomes the response text, unlike the empty text
                        // of the null-result case.
                        client.postFailure(callbackRef.get(), new OlaResponse(600, exception.getMessage(), 211, null));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // Every error is posted as 605 before logging; any error body is not parsed.
                client.postFailure(callbackRef.get(), new OlaResponse(605, "", 211, null));
                OlaLog.logDebugWithThrowable(logTag, "", t);
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }



    /**
     * Follows the same flow as fetchAppConfig but sends no body, accepts either token and caches
     * through setConfigDetail; the context argument is not used.
     */
    void fetchUserConfig(Context context, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if (callbackRef.get() == null) { // it would mean caller no longer exists.
            return;
        }

        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    686, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(v4Url + "/users/config")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .build();

        if (tag != null) {
            request.setTag(tag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 686, null));
                } else {
                    try {
                        UserConfigResponse configResponse = readJson(reader, UserConfigResponse.class);
                        if (configResponse == null) {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, "", 686, null));
                        } else {
                            client.getSessionInfo().setConfigDetail(configResponse);
                            client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 686, configResponse));
                        }
                    } catch (OlaJsonParseException | IOException exception) {
                        // Parse and I/O failures are caught first; the broader handler below
                        // covers any other exception thrown inside the try, including from
                        // setConfigDetail or postSuccess, and both report code 600.
                        client.postFailure(callbackRef.get(), new OlaResponse(600, exception.getMessage(), 686, null));
                        reader.close();
                    } catch (Exception exception) {
                        // Any other error is reported as 600 and the reader is closed.
                        client.postFailure(callbackRef.get(), new OlaResponse(600, exception.getMessage(), 686, null));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                client.postFailure(callbackRef.get(), new OlaResponse(605, "", 686, null));
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }


    /*
     * Delivers the cached KYC detail right away, then refreshes the user config after a delay.
     */
    void fetchUserConfigDelayed(Context context, final WeakReference<OlaMoneyCallback> callbackRef) {
        // Every use of callbackRef in this method is guarded, so a null reference or a collected
        // callback is tolerated throughout.
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            if (callbackRef != null && callbackRef.get() != null) {
                client.postFailure(callbackRef.get(), new OlaResponse(630,
                        "The user is either not logged in or the access token is corrupted. Log the user in again.",
                        686, null));
            }
            return;
        }

        // The immediate answer comes from the session cache: with no cached detail, a fresh
        // KYCDetail with kycRequired false is sent, otherwise the cached one. onSuccess is called
        // directly here rather than through postSuccess.
        KYCDetail kycDetail = client.getSessionInfo().getKycDetail();
        if (kycDetail == null) {
            KYCDetail kycDetail1 = new KYCDetail();
            kycDetail1.kycRequired = false;
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onSuccess(new OlaResponse(777, "", 686, kycDetail1));
            }
        } else {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onSuccess(new OlaResponse(777, "", 686, kycDetail));
            }
        }
        // Adds a New-App-User header holding "true" or "false" from OMSessionInfo, which the other
        // config requests do not send.
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(v4Url + "/users/config")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken())
                .addHeader("New-App-User", String.valueOf(OMSessionInfo.getInstance().isNewAppEnabled()))
                .build();

        // The 2000L argument is the delay handed to enqueueRequestDelayed; the cached answer above
        // has already been delivered before this request is queued.
        client.enqueueRequestDelayed(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if (reader == null) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        client.postFailure(callbackRef.get(), new OlaResponse(605, "", 686, null));
                    }
                } else {
                    try {
                        UserConfigResponse configResponse = readJson(reader, UserConfigResponse.class);
                        if (configResponse == null) {
                            if (callbackRef != null && callbackRef.get() != null)
                                client.postFailure(callbackRef.get(), new OlaResponse(600, "", 686, null));
                        } else {
                            // The response is stored first and the KYC detail is then read back
                            // from the session, so the callback receives a KYCDetail rather than
                            // the UserConfigResponse. A good refresh therefore yields a second
                            // success result after the cached one.
                            client.getSessionInfo().setConfigDetail(configResponse);
                            KYCDetail kycDetail = client.getSessionInfo().getKycDetail();
                            if (callbackRef != null && callbackRef.get() != null) {
                                client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 686, kycDetail));
                            }
                        }
                    } catch (OlaJsonParseException | IOException exception) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            client.postFailure(callbackRef.get(), new OlaResponse(600, exception.getMessage(), 686, null));
                        }
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                if (callbackRef != null && callbackRef.get() != null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 686, null));
                }
                if (reader != null) {
                    reader.close();
                }
            }
        }, 2000L);
    }

    /**
     * Blocks the calling thread for up to 30 seconds waiting on the future. It returns null when
     * neither token exists, and on interruption, execution failure, timeout or malformed JSON.
     */
    UserConfigResponse fetchUserConfigSync(Context context) {
        if (TextUtils.isEmpty(client.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            return null;
        }
        RequestFuture<Reader> rawResponseFuture = RequestFuture.newFuture();
        OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder().setUrl(v4Url + "/users/config").setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken()).setFuture(rawResponseFuture).build();
        Reader response = null;
        UserConfigResponse serializedResponse = null;
        // enqueueSimpleRequest takes no callback; the result arrives only through the future
        // attached with setFuture.
        client.enqueueSimpleRequest(request);
        try {
            response = rawResponseFuture.get(30L, TimeUnit.SECONDS);
            // Gson is called directly here, so a malformed body surfaces as JsonSyntaxException
            // instead of going through readJson as in the async methods.
            serializedResponse = new Gson().fromJson(response, UserConfigResponse.class);
            Log.e("response is", String.valueOf(serializedResponse));
        } catch (InterruptedException e) {
            OlaLog.logInfoWithThrowable(logTag, "ERROR", e);
        } catch (ExecutionException e) {
            OlaLog.logInfoWithThrowable(logTag, "ERROR", e);
        } catch (TimeoutException e) {
            OlaLog.logInfoWithThrowable(logTag, "ERROR", e);
        } catch (JsonSyntaxException e) {
            // The same reader is handed to reportConfigParseError, which reads whatever Gson left
            // unconsumed.
            reportConfigParseError(response, e);
        }
        // Only a non-null result replaces the cached config detail; a failed call leaves the
        // previous cache as it was.
        if (serializedResponse != null) {
            client.getSessionInfo().setConfigDetail(serializedResponse);
        }
        return serializedResponse;
    }

    /**
     * Collects the remaining body text and tags it with the parse message as a
     * config_response_syntax_exception event; a null reader sends nothing.
     */
    private void reportConfigParseError(Reader rawResponse, final JsonSyntaxException jse) {
        if (rawResponse == null) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(rawResponse);
        String line;
        try {
            // readLine strips line breaks, so the joined text has none; a read error keeps
            // whatever was appended so far.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException ignored) {
        }

        // Double-brace initialization builds the map as an anonymous HashMap subclass holding both
        // entries.
        client.getSessionInfo().tagEvent("config_response_syntax_exception", new HashMap<String, String>() {
            {
                put("failure_message", jse.getMessage());
                put("response", builder.toString());
            }
        });
    }
}
