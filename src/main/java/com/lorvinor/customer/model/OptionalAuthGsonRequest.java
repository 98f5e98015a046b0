/*
 * Builds Gson-parsed requests that also implement AuthenticatedRequest. Callers use getInstance,
 * which runs the headers through addMandatoryParams and, for GET and HEAD, folds the params into
 * the URL. It then calls the protected constructor with no RequestOptions.
 */
package com.lorvinor.customer.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.network.request.RequestOptions;
import com.lorvinor.customer.volley.AuthenticatedRequest;

import java.util.Map;

public class OptionalAuthGsonRequest<T> extends OlaGsonRequest<T> implements AuthenticatedRequest {
    protected OptionalAuthGsonRequest(OlaApp application,
            int method,
            String url,
            Request.Priority priority,
            Map<String, String> headers,
            Map<String, String> params,
            Response.Listener<T> listener,
            Response.ErrorListener errorListener,
            Class<T> tclass,
            RequestOptions requestOptions) {
        super(application, method, url, priority, headers, params, listener, errorListener, tclass, requestOptions);
    }

    /**
     * Raw types are accepted, so the listener and the class are not checked against each other at
     * compile time.
     */
    public static OptionalAuthGsonRequest getInstance(OlaApp application,
            int method,
            String url,
            Request.Priority priority,
            Map<String, String> headers,
            Response.Listener listener,
            Response.ErrorListener errorListener,
            Class tClass,
            Map<String, String> params) {


        headers = OlaGsonRequest.addMandatoryParams(headers);
        String httpUrl = url;
        // For other methods, the URL is left unchanged and the params reach the constructor
        // exactly as given, without addMandatoryParams. For GET and HEAD, the original params are
        // still passed along beside the built query string.
        if (Request.Method.GET == method || Request.Method.HEAD == method) {
            // GET and HEAD requests carry the parameters in the query string
            httpUrl = OlaGsonRequest.getUrlWithQueryString(httpUrl,
                    OlaGsonRequest.addMandatoryParams(params));
        }

        return new OptionalAuthGsonRequest(application, method, httpUrl, priority, headers,
                params, listener,
                errorListener,
                tClass, null);
    }
}
