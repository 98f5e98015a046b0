/*
 * Bridges generic network calls from the networkinterface module onto the OlaClient queue. send
 * turns a URL, method name, raw body and compression flag into an OlaMoneyRequest via
 * buildRequest. It then passes the reader or error straight to a weakly held NetworkCallback along
 * with the caller's tag. buildRequest picks the auth header by URL: the client's event URL gets an
 * event key from string resources, and any other URL gets the session's bearer token.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.os.Build;

import com.android.volley.toolbox.RequestFuture;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class GenericRequestEndpoint extends Endpoint {
    private OlaClient client;

    public GenericRequestEndpoint(OlaClient client) {
        this.client = client;
    }

    private OlaMoneyRequest buildRequest(String url, String requestMethod, byte[] requestBody, boolean isRequestCompressed,
                       String tag, RequestFuture<Reader> future) {
        int parsedMethod;
        // Method names are matched case-insensitively with the English locale. For example, "post"
        // maps to 1, while "DELETE" or any other unknown name falls back to 0, the same as GET.
        switch (requestMethod.toUpperCase(Locale.ENGLISH)) {
            case "GET":
                parsedMethod = 0;
                break;

            case "POST":
                parsedMethod = 1;
                break;

            case "PUT":
                parsedMethod = 2;
                break;

            default:
                parsedMethod = 0;
                break;
        }

        // The body bytes are decoded with the platform default charset, which is UTF-8 on Android,
        // and every request carries the X-OS and client headers.
        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(url)
                .setMethod(parsedMethod)
                .setBody(new String(requestBody))
                .withGzip(isRequestCompressed)
                .addHeader("X-OS", "android_" + Build.VERSION.RELEASE)
                .addHeader("client", "android");

        // An exact string match on the event URL selects the event key header instead of the
        // Authorization header.
        if (url.equals(client.getEventUrl())) {
            builder.addHeader("X-EVENT-AUTH-KEY",
                    client.getContext().getResources().getString(StringIds.eventAuthKey));
        } else {
            builder.addHeader("Authorization", "Bearer " + client.getSessionInfo().getAccessToken());
        }

        OlaMoneyRequest request = builder.setFuture(future).build();
        // The tag is set even when null, unlike the other endpoints, which skip null tags.
        request.setTag(tag);

        return request;
    }

    public void send(String url, String requestMethod, byte[] requestBody, boolean isRequestCompressed,
                     final String tag, final WeakReference<NetworkCallback> networkCallbackRef) {
        // Skip requests to this url when the user is not logged in.
        if (!client.isLoggedIn() && url.equals(client.getBaseUrl())) {
            return;
        }

        // No future is passed, so the result arrives only through the ReaderCallback given to
        // enqueueRequestChecked.
        OlaMoneyRequest request = buildRequest(url, requestMethod, requestBody, isRequestCompressed, tag, null);

        // Results are forwarded untouched; when the reference is null or its callback was
        // collected, the result is dropped and the reader is not closed here.
        client.enqueueRequestChecked(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) {
                NetworkCallback networkCallback = networkCallbackRef != null ? networkCallbackRef.get() : null;
                if (networkCallback != null) {
                    networkCallback.onSuccess(reader, tag);
                }
            }

            @Override
            public void onError(Reader reader, Throwable t) {
                NetworkCallback networkCallback = networkCallbackRef != null ? networkCallbackRef.get() : null;
                if (networkCallback != null) {
                    networkCallback.onFailure(t, tag);
                }
            }
        });
    }

}
