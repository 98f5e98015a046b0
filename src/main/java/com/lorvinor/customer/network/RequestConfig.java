/*
 * Bundle of settings for one Volley call; outside this package it can be filled only through
 * Builder, since the constructor is private and the static setters are package-level. The body is
 * an untyped Object: a Map for BaseNetwork's request, a JSONObject for JsonNetwork. The listener
 * is a WeakReference, so the config does not keep the callback alive and the caller must hold it
 * strongly elsewhere for results to arrive.
 */
package com.lorvinor.customer.network;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

import quanolor.utils.Preconditions;

public class RequestConfig {

    private String url;
    private String logTag;
    private Object body;
    private Request.Priority priority;
    private int retries;
    private Class responseClass;
    /**
     * Error handed to callbacks when a response is null or fails validation.
     */
    private VolleyError error;
    private WeakReference<ResultCallback> listener;
    /**
     * Prefix for relative urls; when empty, the network classes fall back to
     * BuildConfiguration.apiBaseUrl.
     */
    private String baseUrl;

    private RequestConfig() {
    }

    public static class Builder {

        private String url;
        private Object body;
        /**
         * Unless changed, priority is NORMAL and retries is 0, which is Volley's
         * Request.Method.GET when read as the method, as the comment below describes.
         */
        private Request.Priority priority = Request.Priority.NORMAL;
        private int retries = 0;
        private String logTag;
        private WeakReference<ResultCallback> listener;
        private Class responseClass;
        private VolleyError error;
        /**
         * Holds the latest result of build; each build makes a new RequestConfig, so one builder
         * can yield several configs sharing the same body object and listener reference.
         */
        private RequestConfig config;
        private String baseUrl;

        /**
         * build checks nothing itself, so url and logTag stay null if their setters never ran.
         */
        public RequestConfig build() {
            config = RequestConfig.create(url, logTag);
            RequestConfig.setPriority(config, priority);
            RequestConfig.setRetries(config, retries);
            RequestConfig.setListener(config, listener);
            RequestConfig.setBody(config, body);
            RequestConfig.setResponseClass(config, responseClass);
            RequestConfig.setError(config, error);
            RequestConfig.setBaseUrl(config, baseUrl);
            // Only when no error was supplied, giving the network classes a non-null error to pass
            // on for rejected responses.
            if (error == null) {
                RequestConfig.setError(config, new VolleyError("Failure: Default"));
            }
            return config;
        }

        public Builder setUrl(@NonNull final String endpointUrl) {
            Preconditions.checkNotNullWithFormat(endpointUrl, "%s cannot be null", "endpointUrl");
            this.url = endpointUrl;
            return this;
        }

        /**
         * setMapBody and setJsonBody write the same field, so the last call decides the body, and
         * its type must suit the network class that reads it.
         */
        public Builder setMapBody(final Map<String, String> body) {
            this.body = body;
            return this;
        }

        public Builder setJsonBody(final JSONObject jsonBody) {
            this.body = jsonBody;
            return this;
        }

        public Builder setPriority(final Request.Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setLogTag(@NonNull final String tag) {
            Preconditions.checkNotNullWithFormat(tag, "%s cannot be null", "logTag");
            this.logTag = tag;
            return this;
        }

        public Builder setRetries(final int retries) {
            this.retries = retries;
            return this;
        }

        /**
         * Pass a WeakReference to a callback kept strongly elsewhere, or results may be dropped
         * once it is collected.
         */
        public Builder setListener(final WeakReference<ResultCallback> callback) {
            this.listener = callback;
            return this;
        }

        public Builder setResponseClass(@NonNull final Class responseClass) {
            Preconditions.checkNotNullWithFormat(responseClass, "%s cannot be null", "responseClass");
            this.responseClass = responseClass;
            return this;
        }

        // The same settings under the names some screens use. The requests read the "retries"
        // value as their HTTP method (Request.Method), which is what setMethod gives.

        public Builder setMethod(final int method) {
            return setRetries(method);
        }

        public Builder setTag(@NonNull final String tag) {
            return setLogTag(tag);
        }

        public Builder setCallback(final WeakReference<ResultCallback> callback) {
            return setListener(callback);
        }

        public Builder setParams(final Map<String, String> body) {
            return setMapBody(body);
        }

        /**
         * Overloads resolve by static argument type, so setParams(null) without a cast fails to
         * compile as ambiguous.
         */
        public Builder setParams(final JSONObject jsonBody) {
            return setJsonBody(jsonBody);
        }

    }

    static void setBaseUrl(RequestConfig requestConfiguration, final String baseUrl) {
        requestConfiguration.baseUrl = baseUrl;
    }

    static void setResponseClass(RequestConfig requestConfiguration, Class responseClass) {
        requestConfiguration.responseClass = responseClass;
    }

    static void setError(RequestConfig requestConfiguration, VolleyError error) {
        requestConfiguration.error = error;
    }

    static void setBody(RequestConfig requestConfiguration, Object body) {
        requestConfiguration.body = body;
    }

    static void setPriority(RequestConfig requestConfiguration, Request.Priority priority) {
        requestConfiguration.priority = priority;
    }

    static void setRetries(RequestConfig requestConfiguration, int retries) {
        requestConfiguration.retries = retries;
    }

    static void setListener(RequestConfig requestConfiguration, WeakReference listener) {
        requestConfiguration.listener = listener;
    }

    /**
     * Sets only url and logTag; the other fields keep Java defaults (null, 0) until the static
     * setters run.
     */
    static RequestConfig create(final String url, final String logTag) {
        RequestConfig requestConfiguration = new RequestConfig();
        requestConfiguration.url = url;
        requestConfiguration.logTag = logTag;
        return requestConfiguration;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public VolleyError getError() {
        return error;
    }

    public String getUrl() {
        return url;
    }

    public Object getBody() {
        return body;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public String getLogTag() {
        return logTag;
    }

    public int getRetries() {
        return retries;
    }

    public WeakReference<ResultCallback> getListener() {
        return listener;
    }

    public Class getResponseClass() {
        return responseClass;
    }
}
