package com.lorvinor.customer.request.params;

import com.android.volley.RetryPolicy;

import org.json.JSONObject;

import java.util.Map;

/**
 * What a screen's network request is made of: its url and method (a Volley Request.Method), headers,
 * json body, the class its answer is read into and its retry policy.
 */
public class RequestParams {

    private final String url;
    private final int method;
    private final Map<String, String> headers;
    private final JSONObject body;
    private final Class responseType;
    private final RetryPolicy retryPolicy;

    public RequestParams(String url, int method, Map<String, String> headers, JSONObject body, Class responseType,
                         RetryPolicy retryPolicy) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.responseType = responseType;
        this.retryPolicy = retryPolicy;
    }

    public String getUrl() {
        return url;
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

    public Class getResponseType() {
        return responseType;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
