package com.lorvinor.customer.booking.request;

import java.util.Map;

import org.json.JSONObject;

/**
 * The network call that books a ride of a category: url (or path under the api base url), Volley
 * method, query params, headers, json body and the class the answer is parsed into. Made by a
 * {@link com.lorvinor.customer.booking.handler.CategoryHandler}.
 */
public class RideRequest {

    private final String url;
    private final int method;
    private final Map<String, String> params;
    private final Class responseType;
    private final Map<String, String> headers;
    private final JSONObject body;

    public RideRequest(String url, int method, Map<String, String> params, Class responseType,
                       Map<String, String> headers, JSONObject body) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.responseType = responseType;
        this.headers = headers;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Class getResponseType() {
        return responseType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public JSONObject getBody() {
        return body;
    }
}
