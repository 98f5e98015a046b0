/*
 * Variant of BaseNetwork that sends a JSONObject body through OlaJsonObjectRequest and parses the
 * JSON reply with Gson into the config's response class. It keeps its own context, config and
 * listener pair, and its createRequest uses those rather than the base ones. onRequest copies the
 * body out of the config, so prepare or execute must run before getRequest, or the request carries
 * a null body. The three hooks are empty, so results reach callers only through the callback.
 */
package com.lorvinor.customer.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.OlaJsonObjectRequest;
import com.lorvinor.customer.watson.WatsonLogger;
import org.json.JSONObject;

import yoda.rearch.models.log.NonFatalTag;
import yoda.utils.ObjectsUtils;

public class JsonNetwork extends BaseNetwork {

    private Response.Listener<JSONObject> successListener2;
    private Response.ErrorListener errorListener2;
    private JSONObject jsonBody;
    private Context context3;
    private WatsonLogger.NetworkLogBuilder watsonCallback;
    private RequestConfig config3;

    public JsonNetwork(final Context context, final RequestConfig config) {
        super(context, config);
        this.config3 = config;
        this.context3 = context;
        initListeners();
    }

    /**
     * Passes a watson log builder on to the json request.
     */
    public JsonNetwork(final Context context, final RequestConfig config, final WatsonLogger.NetworkLogBuilder networkLogBuilder) {
        super(context, config);
        this.config3 = config;
        this.context3 = context;
        // Handed to every request built later; with the two-argument constructor it stays null.
        watsonCallback = networkLogBuilder;
        initListeners();
    }


    @Override
    public void execute() {
        super.execute();
    }

    @Override
    protected void onRequest() {
        // The cast needs the config body to be a JSONObject or null; a Map body throws
        // ClassCastException here.
        jsonBody = (JSONObject) config3.getBody();
    }

    private void initListeners() {
        successListener2 = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike the base listener, no callback is required: parsing, validation and the
                // hooks run regardless, and notifySuccess does nothing without a callback.
                Object parsedResponse = parseJson(response);
                if (parsedResponse != null) {
                    onValidResponse(parsedResponse);
                    notifySuccess(parsedResponse);
                    onResponseReceived(parsedResponse);
                } else {
                    VolleyError error = getConfig(JsonNetwork.this).getError();
                    notifyFailure(error);
                    logFailure(error, NonFatalTag.NF_TAB_API_VALIDATION_ERROR);
                }
            }
        };

        errorListener2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logFailure(error, NonFatalTag.NF_TAB_API_FAILURE_ERROR);
                notifyFailure(error);
                JsonNetwork.this.onErrorResponse(error);
            }
        };
    }

    /**
     * A Gson parse failure leaves response null, and isValid2(null) is true since null is not
     * Validatable, so null is returned; null input, an empty string and a Validatable that reports
     * invalid also yield null.
     */
    private Object parseJson(JSONObject input) {
        Object response = null;
        if (input != null && ObjectsUtils.isNotEmpty(input.toString())) {
            try {
                Gson gson = new Gson();
                response = gson.fromJson(input.toString(), config3.getResponseClass());
            } catch (JsonSyntaxException ignored) {
                // Unparseable responses are treated as missing.
            }
            try {
                if (!isValid2(response)) {
                    response = null;
                }
            } catch (JsonSyntaxException ignored) {
                // Keep the parsed response if validation fails to parse.
            }
        }
        return response;
    }

    @Override
    protected void onValidResponse(Object object) {
    }

    @Override
    protected void onErrorResponse(VolleyError error) {
    }

    @Override
    protected void onResponseReceived(Object postResponse) {
    }

    @Override
    public Request createRequest() {
        OlaJsonObjectRequest request = new OlaJsonObjectRequest(((OlaApp) context3.getApplicationContext()),
                config3.getRetries(),
                resolveUrl(config3.getUrl()),
                jsonBody,
                config3.getPriority(),
                successListener2,
                errorListener2, watsonCallback);
        request.setTag(config3.getLogTag());
        return request;
    }
}
