/*
 * Base for JSON requests on Volley. Subclasses set the verb, URL, headers, body params and query
 * params through protected setters, usually in their constructor, and they supply parseJson.
 * Volley reads these back through getMethod, getUrl, getHeaders and getBody. When a reply arrives,
 * parseNetworkResponse decodes the body with the response charset, passes the text to parseJson
 * and builds a cache entry according to the caching strategy. Any parse failure becomes an error
 * Response, and successful results reach the listener through deliverResponse.
 */
package com.syrolin.playsdk.volley;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Charset used for decoding replies when Content-Type names no charset or only one that cannot
     * be used.
     */
    private final static String PROTOCOL_CHARSET = "UTF-8";

    private final String tag = getClass().getSimpleName();

    private final Response.Listener<T> listener;

    /**
     * getMethod reports this field, not the method given to Volley's constructor; it stays 0,
     * Volley's Method.GET, until setMethod runs.
     */
    private int method;

    /**
     * Base address without a query string; getUrl appends queryParams to it on every call.
     */
    private Uri url = Uri.EMPTY;

    private Map<String, String> headers = new HashMap<String, String>();

    private List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

    /**
     * Ordered list that may hold duplicate names; subclasses read it directly when they override
     * getBody.
     */
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * softTtl and ttl are in seconds and are added to the current time in buildCacheEntry; both at
     * 0 with no etag means no manual cache entry.
     */
    private long softTtl = 0L;

    private long ttl = 0L;

    private String etag = null;

    private CachingStrategy cachingStrategy = CachingStrategy.SERVER;

    private Priority priority = Priority.NORMAL;

    /**
     * Appended to Volley's cache key the first time getCacheKey runs; the combined key is then
     * kept in cacheKey.
     */
    private String cacheKeySuffix = "";

    private String cacheKey;

    /**
     * Immutable name and text value; the private constructor means only BaseRequest's add methods
     * create pairs, after converting values with String.valueOf.
     */
    protected static class NameValuePair {
        private final String name;

        private final String value;

        private NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Converts decoded body text into the result type; any exception it throws becomes an error
     * Response in parseNetworkResponse.
     */
    protected abstract T parseJson(String jsonString) throws Exception;

    public enum CachingStrategy {
        NEVER,
        SERVER,
        MANUAL
    }

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Passes GET and an empty URL to Volley; the real verb and address come from setMethod and
     * setUrl, which the getMethod and getUrl overrides read.
     */
    public BaseRequest(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, "", listener, errorListener);
    }

    protected void setMethod(int method) {
        this.method = method;
    }

    protected void setHeader(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        // A null value removes the header, so callers can pass optional headers without checking
        // for null.
        if (value == null) {
            removeHeader(name);
        } else {
            headers.put(name, value);
        }
    }

    public void removeHeader(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        headers.remove(name);
    }

    @Override
    public int getMethod() {
        return this.method;
    }

    /**
     * Rejects a null name or value but keeps duplicates, so adding the same name twice sends it
     * twice.
     */
    protected void addParam(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        params.add(new NameValuePair(name, String.valueOf(value)));
    }

    protected void removeParam(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        removeByName(params, name);
    }

    /**
     * Removes every pair with this name, then appends one at the end, and a null value only
     * removes. For example, [a, b] followed by replaceParam(a, 5) gives [b, a=5], so the order of
     * calls fixes the body order.
     */
    protected void replaceParam(String name, Object value) {
        removeParam(name);
        if (value != null) {
            addParam(name, String.valueOf(value));
        }
    }

    protected void addQueryParam(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        queryParams.add(new NameValuePair(name, String.valueOf(value)));
    }

    protected void removeQueryParam(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        removeByName(queryParams, name);
    }

    protected void replaceQueryParam(String name, Object value) {
        removeQueryParam(name);
        if (value != null) {
            addQueryParam(name, String.valueOf(value));
        }
    }

    /**
     * A null listener is allowed; the parsed result is then dropped.
     */
    @Override
    public void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    protected void setUrl(String url) {
        this.url = Uri.parse(url);
    }

    /**
     * Form-encodes params with Volley's params encoding; an empty list sends no body.
     */
    @Override
    public byte[] getBody() {
        if (params.isEmpty()) {
            return null;
        }
        return encodeParams(params, getParamsEncoding());
    }

    /**
     * Volley's setter returns this request, so the cast holds and calls can chain on the subtype.
     */
    @Override
    public BaseRequest<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return (BaseRequest<?>) super.setRetryPolicy(retryPolicy);
    }

    @Override
    public BaseRequest<T> setTag(Object tag) {
        return (BaseRequest<T>) super.setTag(tag);
    }

    /**
     * Computed once and cached, so a URL or query params changed after the first call do not alter
     * the key; synchronized so that concurrent first calls agree.
     */
    @Override
    public synchronized String getCacheKey() {
        if (cacheKey == null) {
            cacheKey = super.getCacheKey() + cacheKeySuffix;
        }
        return cacheKey;
    }

    /**
     * Read-only view: callers cannot modify the map, but later setHeader calls still show through.
     */
    @Override
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    /**
     * Body data lives in the params list and getBody is overridden, so this map-based accessor is
     * unsupported.
     */
    @Override
    protected Map<String, String> getParams() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Rebuilds the address on each call: query pairs (a,1) then (b,2) are appended as ?a=1&b=2 in
     * insertion order, with values percent-encoded by Uri.Builder.
     */
    @Override
    public String getUrl() {
        Uri.Builder uriBuilder = url.buildUpon();

        for (NameValuePair param : queryParams) {
            uriBuilder.appendQueryParameter(param.getName(), param.getValue());
        }

        return uriBuilder.build().toString();
    }

    /**
     * Final, so subclasses customize only through parseJson, decodeBody and buildCacheEntry; each
     * failure is returned as an error Response rather than thrown.
     */
    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> retval;

        try {
            retval = Response.success(decodeBody(response), buildCacheEntry(response));
        } catch (JsonSyntaxException e) {
            Log.e(tag, "Json Exception", e);
            retval = Response.error(new ParseError(e));
        } catch (JSONException e) {
            Log.e(tag, "Json Exception", e);
            retval = Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            Log.e(tag, "Encoding Exception", e);
            retval = Response.error(new ParseError(e));
        } catch (VolleyError e) {
            Log.e(tag, e.toString());
            retval = Response.error(e);
        } catch (Exception e) {
            Log.e(tag, "Uncaught exception: "+e.toString());
            retval = Response.error(new VolleyError(e));
        } catch (OutOfMemoryError e) {
            Log.e(tag, e.toString());
            retval = Response.error(new VolleyError(e));
        }

        return retval;
    }

    /**
     * Decodes the raw bytes with the charset named in Content-Type, or UTF-8 otherwise, then hands
     * the text to parseJson.
     */
    protected T decodeBody(NetworkResponse response) throws Exception {
        return parseJson(new String(
                response.data, parseCharset(response).name()));
    }

    /**
     * A null entry means Volley stores nothing for this response.
     */
    protected Cache.Entry buildCacheEntry(NetworkResponse response) {
        if (cachingStrategy == CachingStrategy.NEVER) {
            return null;
        }
        // Under SERVER the headers decide only when at least one of the three is present;
        // otherwise the method falls through to the manual values, as it does for MANUAL.
        if (cachingStrategy == CachingStrategy.SERVER) {
            if (response.headers.get("Expires") != null
                    || response.headers.get("Cache-Control") != null
                    || response.headers.get("ETag") != null) {
                return HttpHeaderParser.parseCacheHeaders(response);
            }
        }
        // Otherwise build the entry from the manually set expiry values
        if (softTtl == 0L && ttl == 0L && etag == null) {
            return null;
        }
        // ttl and softTtl are seconds: ttl 60 at time T gives an expiry of T plus 60000 ms.
        long now = System.currentTimeMillis();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = etag;
        entry.ttl = now + (1000L * ttl);
        entry.softTtl = now + (1000L * softTtl);
        entry.serverDate = 0L;
        entry.responseHeaders = response.headers;

        return entry;
    }

    /**
     * Checks each part after the media type for the exact lowercase key charset. For example,
     * application/json; charset="ISO-8859-1" gives part 1 as charset="ISO-8859-1", which splits
     * into two pieces; the quotes are stripped, leaving ISO-8859-1.
     */
    protected Charset parseCharset(NetworkResponse response) {
        String contentType = response.headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        try {
                            return Charset.forName(pair[1].replaceAll("\"", ""));
                        } catch (IllegalCharsetNameException e) {
                            Log.e(tag, "Provided charset " + pair[1] + " is invalid.");
                        } catch (UnsupportedCharsetException e) {
                            Log.e(tag, "Provided charset " + pair[1] + " is not supported.");
                        }
                    }
                }
            }
        }
        return Charset.forName(PROTOCOL_CHARSET);
    }

    /**
     * Writes each pair as name=value& using URLEncoder, so a trailing & follows the last pair:
     * [(a,1),(b,x y)] becomes a=1&b=x+y&.
     */
    private static byte[] encodeParams(List<NameValuePair> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (NameValuePair param : params) {
                encodedParams.append(URLEncoder.encode(param.getName(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(param.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // The checked encoding error is rethrown unchecked, because getBody cannot declare it.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Uses the iterator's remove, so every matching pair, duplicates included, is dropped without
     * a ConcurrentModificationException.
     */
    private static void removeByName(List<NameValuePair> pairs, String name) {
        Iterator<NameValuePair> i = pairs.iterator();
        while (i.hasNext()) {
            if (i.next().getName().equals(name)) {
                i.remove();
            }
        }
    }
}
