/*
 * Turns params into a request and a JSON reply into T. getInstance turns the params into strings,
 * adds the version, and puts them in the url for GET and HEAD or in the form body otherwise. When
 * the request is sent, getHeaders reads the current session token. On the reply,
 * parseNetworkResponse stamps status and elapsed time on the optional log builder before parsing,
 * and deliverResponse or deliverError hands the result on.
 */
package com.lorvinor.customer.model;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.network.request.RequestOptions;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.customer.watson.WatsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose JSON reply is read into {@code T} with Gson. It carries the standard
 * headers and, for a signed-in user, the auth token. A HEAD request for {@link ConfigHeaderInfo}
 * is answered with the reply's headers. When a network log is given, the url, status and timing
 * of the reply are written to it.
 */
public class OlaGsonRequest<T> extends Request<T> {

    /**
     * One Gson shared by every request; Gson is thread-safe, so parsing on Volley's worker threads
     * can share it.
     */
    private static final Gson GSON = new Gson();

    protected final OlaApp mApp;
    private final Priority priority;
    private final Map<String, String> queryParams;
    private final Map<String, String> bodyParams;
    private final Response.Listener<T> listener;
    private final Class<T> tClass;
    private final WatsonLogger.NetworkLogBuilder logBuilder;
    /**
     * Taken when the object is built, so the logged elapsed time includes the wait in the queue as
     * well as the network time; e.g. built at 1000 ms and parsed at 1350 ms gives 350.
     */
    private final long startTime = System.currentTimeMillis();

    protected OlaGsonRequest(OlaApp application, int method, String url, Priority priority,
                             Map<String, String> headers, Map<String, String> params,
                             Response.Listener<T> listener, Response.ErrorListener errorListener,
                             Class<T> tclass, RequestOptions requestOptions) {
        super(method, url, errorListener);
        this.mApp = application;
        // A null priority falls back to NORMAL, so getPriority never hands the queue a null.
        this.priority = priority != null ? priority : Priority.NORMAL;
        this.queryParams = headers;
        this.bodyParams = params;
        this.listener = listener;
        this.tClass = tclass;
        this.logBuilder = requestOptions != null ? requestOptions.getNetworkLogBuilder() : null;
        // The url logged is the one passed in; from getInstance it already carries the query
        // string for GET and HEAD.
        if (logBuilder != null && url != null) {
            logBuilder.setUrl(url);
        }
    }

    /**
     * A request with the mandatory params added: in the query string for GET and HEAD, in the
     * body otherwise.
     */
    public static <T> OlaGsonRequest<T> getInstance(OlaApp application, int method, String url, Priority priority,
                                                    Map<String, ?> params, Response.Listener<T> listener,
                                                    Response.ErrorListener errorListener, Class<T> tClass) {
        return getInstance(application, method, url, priority, params, listener, errorListener, tClass, null);
    }

    public static <T> OlaGsonRequest<T> getInstance(OlaApp application, int method, String url, Priority priority,
                                                    Map<String, ?> params, Response.Listener<T> listener,
                                                    Response.ErrorListener errorListener, Class<T> tClass,
                                                    WatsonLogger.NetworkLogBuilder logBuilder) {
        // Null values are dropped and the rest turned to strings before the version is added, so a
        // caller's own "version" key is overwritten.
        Map<String, String> allParams = addMandatoryParams(toStringMap(params));
        String httpUrl = url;
        Map<String, String> body = null;
        // GET and HEAD send no body, so the params go in the url and body stays null; getParams
        // then returns null and no form body is built.
        if (Method.GET == method || Method.HEAD == method) {
            httpUrl = getUrlWithQueryString(url, allParams);
        } else {
            body = allParams;
        }
        // A null log builder gives null options, and the constructor then logs nothing.
        RequestOptions options = logBuilder != null ? new RequestOptions(logBuilder) : null;
        return new OlaGsonRequest<>(application, method, httpUrl, priority, allParams, body, listener,
                errorListener, tClass, options);
    }

    private static Map<String, String> toStringMap(Map<String, ?> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with null values are skipped and the rest go through String.valueOf,
                // e.g. {"lat": 12.97, "promo": null} becomes {"lat": "12.97"}.
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return map;
    }

    /** The params every request carries (the app version), added to a copy of the given ones. */
    public static Map<String, String> addMandatoryParams(Map<String, String> params) {
        // Works on a copy, so the caller's map is left as it was; a null map yields one holding
        // only the version.
        Map<String, String> all = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        all.put("version", DataManagerUtils.APP_VERSION);
        return all;
    }

    /** The url with the params appended as its query string. */
    public static String getUrlWithQueryString(String url, Map<String, String> params) {
        // A null url, or no params to add, returns the url as given.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        URL url = null;
        try {
            // If the url does not parse, url stays null and the standard headers are still asked
            // for.
            url = getUrl() != null ? new URL(getUrl()) : null;
        } catch (MalformedURLException ignored) {
            // headers without the url's part
        }
        if (mApp != null) {
            headers.putAll(DataManagerUtils.getStandardHeader(url, mApp));
            // The token is read each time headers are built, not when the request was made, so a
            // sign-in or sign-out in between is reflected.
            String token = authToken();
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", "consumerapps " + token);
            }
        }
        return headers;
    }

    /** The active session's token; null while signed out. */
    private String authToken() {
        AuthManagerImpl authManager = mApp.getAuthManager();
        // Called only when mApp is non-null; a missing manager or store means no token and so no
        // Authorization header.
        return authManager != null && authManager.getStore() != null ? authManager.getStore().getActiveSessionId() : null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return bodyParams;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        if (logBuilder != null) {
            logBuilder.setCode(response.statusCode).setElapsed(System.currentTimeMillis() - startTime);
        }
        // Identity check on the class, so only exactly ConfigHeaderInfo takes this path and the
        // body is never read; the cast holds because T is then ConfigHeaderInfo.
        if (tClass == ConfigHeaderInfo.class) {
            return Response.success((T) new ConfigHeaderInfo(response.headers), HttpHeaderParser.parseCacheHeaders(response));
        }
        try {
            // The charset comes from the Content-Type header, utf-8 when it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body makes Gson return null, which is delivered as a success with a null
            // result.
            T result = GSON.fromJson(json, tClass);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Bad charset or bad JSON become a ParseError, which reaches deliverError, so the log
            // still gets the error details.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener, the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (logBuilder != null) {
            // The log is filled before super passes the error to the error listener.
            WatsonUtils.fillErrorDetails(logBuilder, error);
        }
        super.deliverError(error);
    }
}
