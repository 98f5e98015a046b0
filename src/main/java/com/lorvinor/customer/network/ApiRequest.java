package com.lorvinor.customer.network;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * One api call: where it goes (a full url or a path under the api base url), how (method, headers,
 * query params, json body, priority, retry policy), the class its answer is parsed into and the
 * callback that gets it. Made with {@link NetworkRequestBuilder} and sent as a
 * {@link NetworkRequestTask}.
 */
public class ApiRequest {

    private String url;
    private int method;
    private Map<String, String> params;
    private Map<String, String> headers;
    private JSONObject body;
    private Class responseClass;
    private String tag;
    private Request.Priority priority = Request.Priority.NORMAL;
    private RetryPolicy retryPolicy;
    private WeakReference<ResultCallback> callback;

    private ApiRequest() {
    }

    /** The url or path with the query params appended. */
    public String getUrl() {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public JSONObject getBody() {
        return body;
    }

    public Class getResponseClass() {
        return responseClass;
    }

    public String getTag() {
        return tag;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public WeakReference<ResultCallback> getCallback() {
        return callback;
    }

    /** The same request as a {@link RequestConfig}, for the {@link BaseNetwork} it is sent by. */
    RequestConfig toConfig() {
        RequestConfig.Builder builder = new RequestConfig.Builder()
                .setMethod(method)
                .setPriority(priority)
                .setCallback(callback)
                .setJsonBody(body);
        if (url != null) {
            builder.setUrl(getUrl());
        }
        if (tag != null) {
            builder.setTag(tag);
        }
        if (responseClass != null) {
            builder.setResponseClass(responseClass);
        }
        return builder.build();
    }

    public static class NetworkRequestBuilder {

        private final ApiRequest request = new ApiRequest();

        public NetworkRequestBuilder setUrl(String url) {
            request.url = url;
            return this;
        }

        /** A path under the api base url (see {@link BaseNetwork#resolveUrl(String)}). */
        public NetworkRequestBuilder setPath(String path) {
            return setUrl(path);
        }

        /** A {@link Request.Method} value. */
        public NetworkRequestBuilder setMethod(int method) {
            request.method = method;
            return this;
        }

        public NetworkRequestBuilder setParams(Map<String, String> params) {
            request.params = params;
            return this;
        }

        public NetworkRequestBuilder setHeaders(Map<String, String> headers) {
            request.headers = headers;
            return this;
        }

        public NetworkRequestBuilder setBody(JSONObject body) {
            request.body = body;
            return this;
        }

        public NetworkRequestBuilder setResponseClass(Class responseClass) {
            request.responseClass = responseClass;
            return this;
        }

        public NetworkRequestBuilder setResponseType(Class responseType) {
            return setResponseClass(responseType);
        }

        public NetworkRequestBuilder setTag(String tag) {
            request.tag = tag;
            return this;
        }

        public NetworkRequestBuilder setPriority(Request.Priority priority) {
            request.priority = priority;
            return this;
        }

        public NetworkRequestBuilder setRetryPolicy(RetryPolicy retryPolicy) {
            request.retryPolicy = retryPolicy;
            return this;
        }

        public NetworkRequestBuilder setCallback(WeakReference<ResultCallback> callback) {
            request.callback = callback;
            return this;
        }

        public ApiRequest build() {
            return request;
        }
    }
}
