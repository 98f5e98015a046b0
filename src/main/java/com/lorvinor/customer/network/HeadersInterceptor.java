/*
 * Rewrites each outgoing OkHttp request before it is sent. GET and HEAD requests get a version
 * query parameter. Every request gets the standard headers from DataManagerUtils and a request id
 * checksum, and signed-in users also get an Authorization header. intercept builds the versioned
 * URL first, because both the checksum and the standard headers are computed from that URL. The
 * request is then rebuilt with the new headers and URL and passed down the chain. Session state is
 * read from the app's auth manager on every request, so a login or logout affects the next request
 * without rebuilding the interceptor.
 */
package com.lorvinor.customer.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.DataManagerUtils;
import com.lorvinor.customer.utils.StringUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import yoda.utils.ObjectsUtils;

/**
 * an interceptor which populate all headers to be sent in a network request
 */
public class HeadersInterceptor implements Interceptor {

    /**
     * Application object whose auth manager supplies the session id on each request.
     */
    private OlaApp app;


    public HeadersInterceptor(OlaApp app) {
        this.app = app;
    }

    /**
     * Writes the body into an in-memory okio Buffer and returns its bytes; if writing throws
     * IOException it logs and returns null, which computeChecksum passes on as the body argument.
     */
    private static byte[] bodyToBytes(@NonNull RequestBody body) {
        byte[] bodyByteArray = null;
        try {
            Buffer bodyDup = new Buffer();
            body.writeTo(bodyDup);
            bodyByteArray = bodyDup.readByteArray();
        } catch (IOException e) {
            OLog.logException(e, "error while converting body to byte array");
        }
        return bodyByteArray;
    }


    /**
     * The method string is compared to the simple name of the Retrofit annotation class, e.g.
     * "GET"; for GET /a?x=1 the result is /a?x=1&version=<fixed string>, while POST or PUT keep
     * the original URL.
     */
    private HttpUrl addVersionParam(Request request) {
        // Need to add version only for GET and HEAD requests
        if (GET.class.getSimpleName().equals(request.method()) || HEAD.class.getSimpleName().equals(request.method())) {
            String appVersion = "7.3.4";
            return request.url().newBuilder().addQueryParameter("version", appVersion).build();
        }

        return request.url();

    }

    /**
     * Uses the same guard as getAuthToken, plus the isPreviouslyLoggedIn check; a null manager, an
     * unready manager or an empty session id yields false.
     */
    private boolean isAuthenticated() {
        // A signed-in user whose auth manager holds a session.
        if (ObjectsUtils.isNonNull(app.getAuthManager())
                && app.getAuthManager().isReady()
                && ObjectsUtils.isNotEmpty(app.getAuthManager().getStore().getSessionId()))
            return app.getAuthManager().isPreviouslyLoggedIn();
        else
            return false;
    }

    /**
     * Returns the session id itself as the token, or null under the same conditions that
     * isAuthenticated treats as signed out.
     */
    private String getAuthToken() {
        if (ObjectsUtils.isNonNull(app.getAuthManager())
                && app.getAuthManager().isReady()
                && ObjectsUtils.isNotEmpty(app.getAuthManager().getStore().getSessionId()))
            return app.getAuthManager().getStore().getSessionId();
        else
            return null;
    }


    private Map<String, String> buildHeaders(HttpUrl requestUrl, String requestMethod,
                                             @Nullable RequestBody body) {
        Map<String, String> headers =
                DataManagerUtils.getStandardHeader(requestUrl.url(), app);
        // The id is computed from the URL that already carries the version parameter, so that
        // parameter is part of the hashed input; a null checksum leaves the header out.
        String requestId = computeChecksum(requestUrl, requestMethod, body);
        if (requestId != null)
            headers.put("X-REQUEST-ID", requestId);
        String authToken = getAuthToken();
        // A session id alone is not enough, because the user must also count as previously logged
        // in; the value becomes "consumerapps " followed by the session id.
        if (isAuthenticated() && !TextUtils.isEmpty(authToken))
            headers.put("Authorization",
                    "consumerapps " + authToken);

        return headers;
    }


    private String computeChecksum(@NonNull HttpUrl requestUrl, @NonNull String
            requestMethod, @Nullable RequestBody body) {
        // Hashes the path plus query (URL.getFile) and, only for PUT or POST with a body, the body
        // bytes; GET, HEAD, DELETE or a body-less POST pass null as the second argument.
        return DataManagerUtils.generateChecksum(requestUrl.url().getFile().getBytes(),
                (PUT.class.getSimpleName().equals(requestMethod) ||
                        POST.class.getSimpleName().equals(requestMethod)) && body != null ?
                        bodyToBytes(body) :
                        null);
    }


    private Response proceedWithHeaders(Chain chain, Request request, Map<String, String> defaultHeaders,
                                        HttpUrl url) throws IOException {

        Request.Builder requestBuilder = request.newBuilder();
        // addHeader appends, so a header already on the request keeps its old value alongside the
        // new one; each value first goes through StringUtils.sanitizeHeaderValue.
        for (Map.Entry<String, String> entry : defaultHeaders.entrySet())
            requestBuilder.addHeader(entry.getKey(), StringUtils.sanitizeHeaderValue(entry.getValue()));
        requestBuilder.url(url);
        return chain.proceed(requestBuilder.build());
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // The versioned URL must exist before headers are built, since the checksum and the
        // standard headers are derived from it.
        HttpUrl url = addVersionParam(request);
        return proceedWithHeaders(chain, request, buildHeaders(url, request.method(), request.body()),
                url);
    }

}
