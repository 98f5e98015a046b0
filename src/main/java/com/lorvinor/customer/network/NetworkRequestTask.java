/*
 * Wraps an ApiRequest in a Volley json request for BaseNetwork, which gets the request's settings
 * through the config the constructor builds. createRequest wires two listeners: a reply is parsed,
 * then reported as success or as a failure, and a network error is logged and reported. Both
 * outcomes reach the caller only through notifySuccess and notifyFailure.
 */
package com.lorvinor.customer.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.OlaJsonObjectRequest;
import com.lorvinor.customer.network.request.RequestOptions;
import com.lorvinor.customer.watson.WatsonLogger;

import java.util.Map;

import org.json.JSONObject;

import yoda.rearch.models.log.NonFatalTag;

/**
 * Sends an {@link ApiRequest} as a json request: its own headers go with the standard ones, the
 * answer is parsed into the request's response class (the json itself when it names none) and
 * handed to its callback; the network log of the {@link RequestOptions}, when given, records it.
 */
public class NetworkRequestTask extends BaseNetwork {

    private final Context context;
    private final ApiRequest apiRequest;
    private final WatsonLogger.NetworkLogBuilder logBuilder;

    public NetworkRequestTask(Context context, ApiRequest apiRequest) {
        this(context, apiRequest, null);
    }

    public NetworkRequestTask(Context context, ApiRequest apiRequest, RequestOptions options) {
        super(context, apiRequest.toConfig());
        this.context = context;
        this.apiRequest = apiRequest;
        // Null when no options are given; the request is then sent with no network log.
        this.logBuilder = options != null ? options.getNetworkLogBuilder() : null;
    }

    @Override
    public Request createRequest() {
        Response.Listener<JSONObject> successListener = response -> {
            // Success runs three steps in order: the valid-response hook, the callback, then the
            // received hook.
            Object parsed = parse(response);
            if (parsed != null) {
                onValidResponse(parsed);
                notifySuccess(parsed);
                onResponseReceived(parsed);
            } else {
                // A reply that parse turns into null (no body, bad json, or a parsed object that
                // fails isValid2) is reported as a failure. It carries the error held by this
                // task's config and is logged as a validation error, not an api failure.
                VolleyError error = getConfig(this).getError();
                notifyFailure(error);
                logFailure(error, NonFatalTag.NF_TAB_API_VALIDATION_ERROR);
            }
        };
        Response.ErrorListener errorListener = error -> {
            logFailure(error, NonFatalTag.NF_TAB_API_FAILURE_ERROR);
            notifyFailure(error);
            onErrorResponse(error);
        };
        // The application context must be an OlaApp, or this cast throws ClassCastException. The
        // request's url or path is resolved against the api base url here.
        OlaJsonObjectRequest request = new OlaJsonObjectRequest((OlaApp) context.getApplicationContext(),
                apiRequest.getMethod(), resolveUrl(apiRequest.getUrl()), apiRequest.getBody(),
                apiRequest.getPriority(), successListener, errorListener, logBuilder) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (apiRequest.getHeaders() != null) {
                    // The request's own headers are added last, so on a repeated key they replace
                    // the standard value.
                    headers.putAll(apiRequest.getHeaders());
                }
                return headers;
            }
        };
        request.setTag(apiRequest.getTag());
        if (apiRequest.getRetryPolicy() != null) {
            request.setRetryPolicy(apiRequest.getRetryPolicy());
        }
        return request;
    }

    private Object parse(JSONObject response) {
        if (response == null) {
            return null;
        }
        if (apiRequest.getResponseClass() == null) {
            // With no response class, the callback gets the raw JSONObject.
            return response;
        }
        Object parsed;
        try {
            // Malformed json is caught and becomes null, which sends the reply down the failure
            // path.
            parsed = new Gson().fromJson(response.toString(), apiRequest.getResponseClass());
        } catch (JsonSyntaxException e) {
            return null;
        }
        return parsed != null && isValid2(parsed) ? parsed : null;
    }

    /**
     * These BaseNetwork hooks do nothing here.
     */
    @Override
    protected void onErrorResponse(VolleyError error) {
    }

    @Override
    protected void onResponseReceived(Object postResponse) {
    }

    @Override
    protected void onRequest() {
    }

    @Override
    protected void onValidResponse(Object object) {
    }
}
