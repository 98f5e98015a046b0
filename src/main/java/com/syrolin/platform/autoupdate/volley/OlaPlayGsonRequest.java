/*
 * A Volley request that sends an optional String body as UTF-8 JSON and parses the reply into
 * responseClass with Gson. The parsed object is handed to listener on delivery. Headers, cache key
 * and priority fall back to Volley's defaults when their fields are unset.
 */
package com.syrolin.platform.autoupdate.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class OlaPlayGsonRequest<T> extends Request<T> {

    private static final String jsonContentType = String.format("application/json; charset=%s", "utf-8");

    private Gson gson;
    private Map<String, String> headers;
    private Response.Listener<T> listener;
    private String cacheKey;
    private Class<T> responseClass;
    private Priority priority;
    private String body;

    protected OlaPlayGsonRequest() {
        super(null, null);
    }

    @Override
    protected void deliverResponse(T t) {
        listener.onResponse(t);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body sends no body bytes; UTF-8 is always supported by the platform, so the
            // catch branch is not reached in practice.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return jsonContentType;
    }

    @Override
    public String getCacheKey() {
        // A null or empty cacheKey falls back to Volley's default key.
        return TextUtils.isEmpty(cacheKey) ? super.getCacheKey() : cacheKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null headers map falls back to Volley's default headers.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Priority getPriority() {
        // A null priority falls back to Volley's default priority.
        return priority == null ? super.getPriority() : priority;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> headers = response.headers;
            // The charset comes from the response's Content-Type header, with Volley's default
            // used when the header has none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata is derived from the response headers; JSON errors become a
            // ParseError, which Volley routes to the error listener instead of deliverResponse.
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
