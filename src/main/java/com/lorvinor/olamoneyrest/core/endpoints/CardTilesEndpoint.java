/*
 * Fetches the card tiles section for a logged-in session. fetchCardTiles first checks the weakly
 * held listener and the session values kept by the shared OlaClient. It then builds a request to
 * walletCardServiceUrl carrying auth and device headers and hands it to the client's queue. The
 * asynchronous ReaderCallback parses the reply into a SettingsSection and reports the outcome
 * through the client's postSuccess or postFailure. Checks that fail before any request is sent
 * carry feature code 714; replies carry 719.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.SettingsSection;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class CardTilesEndpoint extends Endpoint {
    private static final String TAG = "l";
    private OlaClient client;

    /**
     * A null client is rejected here, so every later use of client can dereference it without a
     * check.
     */
    CardTilesEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = olaClient;
    }

    void fetchCardTiles(final WeakReference<OlaMoneyCallback> listener, String requestTag) {
        // If the weakly held listener has already been collected, nobody can receive a result, so
        // the method returns before building or sending anything.
        if (listener.get() == null) {
            return;
        }

        // A missing access token fails locally with status 630, because the Bearer header below
        // would otherwise be empty.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(listener.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",714, null));
            return;
        }

        // The app version is also sent as a header, so an empty value fails with status 625 before
        // any network call.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAppVersionName())) {
            client.postFailure(listener.get(), new OlaResponse(625, "", 714,null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(walletCardServiceUrl + "/v1/cards/tiles")
                .setMethod(0)
                //Adding auth headers
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addHeader("appVersion", client.getSessionInfo2().getAppVersionName())
                .addHeader("X-Android-Id", client.getSessionInfo2().getAndroidId())
                .addHeader("advertisement_id", client.getSessionInfo2().getAdvertisingId())
                .addHeader("X-imei", client.getSessionInfo2().getmImeiNumber())
                .build();

        // The request is tagged only when the caller passes a tag; otherwise it stays untagged.
        if (requestTag != null) {
            request.setTag(requestTag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader errorReader, Throwable t) throws IOException {
                // handleError reads the error body first, and the reader is closed only after
                // that, so the order of these steps matters.
                handleError(errorReader, t, client, 719, listener, request);
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (errorReader != null) {
                    errorReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A null body reader is reported as status 605 with no payload.
                if (responseReader == null) {
                    client.postFailure(listener.get(), new OlaResponse(605, "", 719, null));
                    return;
                }

                try {
                    SettingsSection settingsSection = readJson(responseReader, SettingsSection.class);
                    // readJson can return null without throwing, and that case is reported as
                    // status 600 rather than as success.
                    if (settingsSection != null) {
                        client.postSuccess(listener.get(), new OlaResponse(777, "", 719, settingsSection));
                    } else {
                        client.postFailure(listener.get(), new OlaResponse(600, "", 719, null));
                    }
                } catch (OlaJsonParseException | IOException e) {
                    client.postFailure(listener.get(), new OlaResponse(600, e.getMessage(), 719, null));
                } finally {
                    // The finally block closes the non-null reader on the success, null-result and
                    // exception paths alike.
                    responseReader.close();
                }
            }
        });
    }
}
