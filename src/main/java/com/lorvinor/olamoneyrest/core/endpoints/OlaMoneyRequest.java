/*
 * Builds and runs a Volley request whose result is the raw response body wrapped as a Reader, not
 * a parsed object. RequestBuilder assembles the URL from a base, encoded path segments and query
 * parameters, together with headers, body and the gzip and signing flags, and build() copies them
 * into a request. On the network thread, parseNetworkResponse or parseNetworkError first notifies
 * an optional auth listener and then hands a reader over the body to an optional ReaderCallback.
 * Volley then delivers the result or error to the RequestFuture listener, which may be absent.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvinor.customer.auth.AuthResponseListener;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Wraps a network request with additional utility features
 */
@SuppressWarnings("unchecked")
class OlaMoneyRequest extends Request<Reader> {

    private static final String logTag = OlaMoneyRequest.class.getSimpleName();

    /**
     * Debuggable builds allow 60 seconds per request and others 12 seconds, with no retries under
     * the policy set in the constructor.
     */
    private static final int timeoutMs = OMSessionInfo.getInstance().isDebuggable() ?
            60 * 1000 : 12 * 1000;

    /**
     * Form parameters, which only become the body when body is null (see getBody).
     */
    protected Map<String, String> params = new HashMap<>();

    protected String body;

    protected Map<String, String> headers = new HashMap<>();

    /**
     * Receives results in deliverResponse and errors in deliverError. When it is null, both are
     * dropped after the callback has seen them.
     */
    protected com.android.volley.toolbox.RequestFuture<Reader> listener;

    private String hashAlgorithm;

    private boolean signed = false;

    private boolean gzip;

    /**
     * Sees each body before the listener and shares the same reader with it, so whatever the
     * callback reads is no longer there for the listener.
     */
    private ReaderCallback callback;

    /**
     * Held weakly, so a listener with no other references can be collected and then simply stops
     * being notified.
     */
    private WeakReference<AuthResponseListener> authListenerRef;

    static void setHashAlgorithm(OlaMoneyRequest req, String hashAlgorithm) {
        req.hashAlgorithm = hashAlgorithm;
    }

    static void setSigned(OlaMoneyRequest req, boolean signed) {
        req.signed = signed;
    }

    static void setGzip(OlaMoneyRequest req, boolean gzip) {
        req.gzip = gzip;
    }

    protected OlaMoneyRequest(int method, String url) {
        super(method, url, null);
        // Responses are never cached. The retry policy allows a single attempt, with zero retries
        // and a 1.0 multiplier, bounded by timeoutMs.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                0,
                1.0F));
    }

    /**
     * Returns a complete gzip stream with header and trailer, because the compressor is closed
     * before the buffer is returned. Null or empty data still gives a valid empty gzip stream. An
     * IOException is only logged, leaving whatever had been written by then.
     */
    public static ByteArrayOutputStream compressGzip(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipCompressor = null;
        try {
            gzipCompressor = new GZIPOutputStream(baos);
            if (data != null && data.length > 0) {
                gzipCompressor.write(data);
            }
        } catch (IOException ioe) {
            OlaLog.logInfo(logTag, ioe.getMessage());
        } finally {
            if (gzipCompressor != null) {
                try {
                    gzipCompressor.close();
                } catch (Exception e) {
                    //Nothing to do here
                }
            }
        }
        return baos;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }

    public boolean isSigned() {
        return signed;
    }

    OlaMoneyRequest setCallback(ReaderCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] returnBytes;
        // With gzip on, body must be non-null, since it is compressed directly. The
        // Content-Encoding header added in getHeaders matches this body.
        if (isGzip()) {
            ByteArrayOutputStream compressed = compressGzip(body.getBytes());
            returnBytes = compressed.toByteArray();
        } else {
            // A null body falls back to Volley's default, which encodes getParams as the body, or
            // gives null when there are no params.
            returnBytes = body != null ? body.getBytes() : super.getBody();
        }
        return returnBytes;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Puts the gzip headers into the same map on every call. Repeating the put leaves one
        // value per key.
        if (isGzip()) {
            headers.put("Content-Encoding", "gzip");
            headers.put("Accept-Encoding", "gzip");
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(Reader response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }


    public boolean isGzip() {
        return gzip;
    }

    public void setAuthHandler(AuthResponseListener listener) {
        this.authListenerRef = new WeakReference<>(listener);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Pass network error to listener
        if (authListenerRef != null && authListenerRef.get() != null) {
            authListenerRef.get().onNetworkError(volleyError);
        }
        final NetworkResponse networkResponse = volleyError.networkResponse;
        BufferedReader bufferedReader = null;
        // The error body, when present, is wrapped in a reader. Without a network response or its
        // data, the callback gets null.
        if (networkResponse != null) {
            if (networkResponse.data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(volleyError.networkResponse.data);
                InputStreamReader isReader = new InputStreamReader(bais);
                bufferedReader = new BufferedReader(isReader);
            }
        }

        // Handle response and then pass to error method
        if (callback != null) {
            try {
                // An IOException from the callback is only logged, so the error still reaches
                // Volley below.
                callback.onError(bufferedReader, volleyError);
            } catch (IOException ioe) {
                OlaLog.logInfoWithThrowable(logTag, "", ioe);
            }
        }

        // Returns the error unchanged after the auth listener and callback have seen it, so Volley
        // still delivers it to deliverError.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<Reader> parseNetworkResponse(NetworkResponse response) {
        // Pass network response to listener
        if (authListenerRef != null && authListenerRef.get() != null) {
            authListenerRef.get().onNetworkResponse(response);
        }
        // Let the callback handle the response before delivering it
        ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
        InputStreamReader isReader = new InputStreamReader(bais);
        BufferedReader bufferedReader = new BufferedReader(isReader);
        if (callback != null) {
            try {
                callback.onResponse(bufferedReader);
            } catch (IOException ioe) {
                OlaLog.logInfoWithThrowable(logTag, "", ioe);
            }
        }
        // Passes a null cache entry, in line with setShouldCache(false).
        return Response.success(bufferedReader, null);
    }

    /**
     * Collects request parts and builds an OlaMoneyRequest. method defaults to 0, Volley's GET;
     * hashAlgorithm defaults to SHA-1 and signed stays false.
     */
    protected static class RequestBuilder {
        protected String url;
        protected int method;
        protected com.android.volley.toolbox.RequestFuture<Reader> listener;
        protected String body;
        protected Map<String, String> params = new HashMap<>();
        protected Map<String, String> queryParams = new HashMap<>();
        protected Map<String, String> headers = new HashMap<>();
        protected List<String> pathSegments = new ArrayList<>();
        private boolean signed = false;
        private boolean gzip = false;
        private String hashAlgorithm = "SHA-1";

        public RequestBuilder withGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public RequestBuilder addQueryParam(String key, String value) {
            // Key and value are URL-encoded with the platform default charset, so spaces become
            // "+". A repeated key replaces the earlier value, and HashMap gives the parameters no
            // fixed order in the URL.
            queryParams.put(URLEncoder.encode(key), URLEncoder.encode(value));
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * Encoded like query values, except that spaces become "%20", so a "/" inside a segment
         * becomes "%2F" instead of adding a path level.
         */
        public RequestBuilder addPathSegment(String segment) {
            pathSegments.add(URLEncoder.encode(segment).replace("+", "%20"));
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Writes the built URL back into url, so a second build() on the same builder appends the
         * segments and query again. The params and headers maps are assigned, not copied, so later
         * builder changes, or gzip headers added by getHeaders, show in both.
         */
        public OlaMoneyRequest build() {
            url = buildUrl();
            OlaMoneyRequest request =  new OlaMoneyRequest(method, url);
            request.params = this.params;
            request.body = this.body;
            request.headers = this.headers;
            request.listener = this.listener;
            OlaMoneyRequest.setSigned(request, signed);
            OlaMoneyRequest.setGzip(request, gzip);
            OlaMoneyRequest.setHashAlgorithm(request, hashAlgorithm);
            return request;
        }

        /**
         * Example: a url ending in /v1, segment "a b" and query q=1 build /v1/a%20b?q=1. With no
         * segments and no query the base url is returned untouched.
         */
        protected String buildUrl() {
            if (pathSegments.isEmpty() && queryParams.isEmpty()) {
                return url;
            }
            StringBuilder builder = new StringBuilder(url);
            if (!pathSegments.isEmpty()) {
                for (String s : pathSegments) {
                    builder.append("/").append(s);
                }
            }
            if (!queryParams.isEmpty()) {
                builder.append('?');
                Iterator<String> keyIt = queryParams.keySet().iterator();
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    // An '&' goes before every pair except the first, which directly follows the
                    // '?' just appended.
                    if (builder.charAt(builder.length() - 1) != '?') {
                        builder.append('&');
                    }
                    builder.append(key).append('=').append(queryParams.get(key));
                }
            }
            return builder.toString();
        }

        public RequestBuilder setListener(com.android.volley.toolbox.RequestFuture<Reader> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The future that receives the result of a request sent with enqueueSimpleRequest.
         */
        public RequestBuilder setFuture(com.android.volley.toolbox.RequestFuture<Reader> future) {
            return setListener(future);
        }

        public RequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
