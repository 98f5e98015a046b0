/*
 * Base for Volley network calls driven by a RequestConfig that supplies the url, body, priority,
 * response class and a weakly held callback. createRequest builds an OlaGsonRequest wired to a
 * listener pair made once in the constructor. On success with a live callback, a null or invalid
 * response becomes a failure carrying the config's error. A valid one goes to onValidResponse,
 * then the callback's onSuccess, then onResponseReceived. On error the failure is logged, then the
 * callback is told, then onErrorResponse runs.
 */
package com.lorvinor.customer.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.app.NetworkAnalytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.OlaGsonRequest;
import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.Reference;
import java.util.Map;

import yoda.rearch.models.log.NonFatalTag;
import yoda.utils.ObjectsUtils;
import yoda.utils.network.NetworkPathFilter;
import yoda.utils.network.NetworkUtils;

public abstract class BaseNetwork {

    /**
     * Context required for http library.
     */
    private Context context;

    /**
     * Bean to collect various pieces of predefined/basic information about future/current http request.
     */
    private RequestConfig config;


    /**
     * Built once by initListeners and shared by every request this instance creates.
     */
    private Response.Listener<Object> successListener;
    private Response.ErrorListener errorListener;

    /**
     * @param context context used to build the http request
     * @param config  configuration for building http request(url/body/etc)
     */
    public BaseNetwork(final Context context, final RequestConfig config) {
        this.context = context;
        this.config = config;
        initListeners();
    }

    private void initListeners() {
        successListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                OLog.log("BaseNetwork response success....");
                // The callback is held only weakly and may already be collected; with no callback
                // the response skips validation entirely and goes straight to onResponseReceived.
                if (getCallback() != null) {
                    if (response == null || !isValid2(response)) {
                        // For Builder-made configs this is never null, because build puts in a
                        // default error when none was given.
                        VolleyError error = getConfig(BaseNetwork.this).getError();
                        notifyFailure(error);
                        logFailure(error, NonFatalTag.NF_TAB_API_VALIDATION_ERROR);
                    } else {
                        // The subclass hook runs before the callback hears of success, and
                        // onResponseReceived runs after it.
                        onValidResponse(response);
                        notifySuccess(response);
                        onResponseReceived(response);
                    }
                } else {
                    onResponseReceived(response);
                }
            }
        };

        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OLog.log("BaseNetwork response error....");
                logFailure(error, NonFatalTag.NF_TAB_API_FAILURE_ERROR);
                notifyFailure(error);
                BaseNetwork.this.onErrorResponse(error);
            }
        };
    }

    /**
     * Null when no listener was configured or when the referenced callback has been
     * garbage-collected.
     */
    protected ResultCallback getCallback() {
        Reference<ResultCallback> ref = config.getListener();
        if (ref != null)
            return ref.get();
        return null;
    }

    public Request createRequest() {
        // A new request is built on every call; the body is cast to Map, so a config holding a
        // JSONObject body throws ClassCastException here.
        Request request = OlaGsonRequest.getInstance(((OlaApp) context.getApplicationContext()), config.getRetries(),
                resolveUrl(config.getUrl()),
                config.getPriority(),
                (Map) config.getBody(),
                successListener, errorListener,
                config.getResponseClass());
        // The log tag becomes the Volley request tag, the value RequestQueue.cancelAll(tag)
        // matches on.
        request.setTag(config.getLogTag());
        return request;
    }

    /**
     * Paths starting with "http" (so https too) pass unchanged; otherwise the base is prefixed
     * with no separator added, e.g. base "api/" and path "rides" give "api/rides". path must not
     * be null.
     */
    public String resolveUrl(String path) {
        if (path.startsWith("http"))
            return path;

        String baseUrl = config.getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = BuildConfiguration.apiBaseUrl;
        }
        return baseUrl + path;
    }

    /**
     * Check validity of a response object.
     * Objects that are not {@link Validatable} count as valid.
     *
     * @param object that needs to be checked for validity
     * @return boolean state stating if the object provided is valid or not.
     */
    protected boolean isValid2(Object object) {
        if (object instanceof Validatable) {
            Validatable validatableObject = (Validatable) object;
            return validatableObject.isValid();
        }
        return true;
    }

    protected abstract void onErrorResponse(VolleyError error);

    protected abstract void onResponseReceived(Object postResponse);

    protected abstract void onRequest();

    /**
     * Like prepare, this only calls onRequest; neither method builds or queues a request.
     */
    public void execute() {
        onRequest();
    }

    /** Runs the pre-request step; the data manager calls it before {@link #getRequest()}. */
    public void prepare() {
        onRequest();
    }

    /** The Volley request to queue for this network call. */
    public Request getRequest() {
        return createRequest();
    }

    protected abstract void onValidResponse(Object object);

    /**
     * Static package-level accessor that lets the listeners and subclasses such as JsonNetwork
     * read the private config.
     */
    static RequestConfig getConfig(BaseNetwork n) {
        return n.config;
    }

    /**
     * Does nothing without a config. With a null error nothing reaches the log or Crashlytics and
     * the detail stays "NA", yet analytics still fire when the path filter and HTTP event logging
     * allow.
     */
    protected void logFailure(final VolleyError error, final NonFatalTag tag) {
        if (config != null) {
            String detail = "NA";
            if (error != null) {
                OLog.e("Error for url path: " + config.getUrl() + " Response detail: " + error.getMessage());
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("NETWORK_TYPE", NetworkUtils.getNetworkType());
                crashlytics.setCustomKey("URL", config.getUrl());

                detail = ObjectsUtils.isNotEmpty(error.getMessage()) ?
                        error.getMessage() : detail;
                OLog.logNonFatal(tag, error, detail);
            }

            // Same fallback resolveUrl applies to relative paths.
            String baseUrl = config.getBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = BuildConfiguration.apiBaseUrl;
            }
            if (NetworkPathFilter.isAllowedPath(config.getUrl()) && LoggingInterceptor.isHttpEventLogsEnabled()) {
                NetworkAnalytics.reportHttpApiFailure(config.getUrl(), detail, baseUrl);
            }
        }
    }

    protected void notifyFailure(VolleyError error) {
        ResultCallback rc = getCallback();
        if (rc != null) {
            rc.onFailure(error);
        }
    }

    protected void notifySuccess(Object object) {
        ResultCallback rc = getCallback();
        if (rc != null) {
            rc.onSuccess(object);
        }
    }

}
