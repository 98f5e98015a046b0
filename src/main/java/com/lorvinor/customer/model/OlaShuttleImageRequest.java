/*
 * Fetches a resource with Volley and hands the raw NetworkResponse, rather than a parsed Gson
 * body, to the listener.
 */
package com.lorvinor.customer.model;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lorvinor.customer.app.OlaApp;

import java.util.Map;

public class OlaShuttleImageRequest<T> extends OlaGsonRequest<T> {

    public OlaShuttleImageRequest(OlaApp application, int method, String url,
            Request.Priority priority,
            Map<String, String> headers,
            Response.Listener<T> listener,
            Response.ErrorListener errorListener,
            Class<T> tclass) {
        super(application, method, url, priority, headers, null, listener, errorListener,  tclass, null);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Because T is erased, the cast never fails here. A null cache entry means Volley stores
        // nothing for reuse.
        return Response.success((T) response, null);
    }
}
