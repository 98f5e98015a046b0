/*
 * send builds the request at IMMEDIATE priority, wires in the two listener factories below around
 * one shared WeakReference, tags it and queues it on DataManager. Both listeners look up the
 * callback only when Volley delivers. A callback collected in the meantime, or a null reference,
 * therefore gets nothing and raises no error. The tag lets Volley cancel queued requests that
 * share it.
 */
package com.lorvinor.customer.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.OlaGsonRequest;
import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Sends a Gson request on the data manager's queue and hands its parsed answer, or its failure, to
 * a callback held weakly: a screen that has gone no longer hears of it.
 */
public final class CallbackRequests {

    private CallbackRequests() {
    }

    public static <T> void send(Context context, int method, String url, Map<String, String> params, Class<T> cls,
                                WeakReference<ResultCallback> callbackRef, String tag) {
        // The cast requires the application object to be an OlaApp; any other Application class
        // throws ClassCastException here.
        OlaApp app = (OlaApp) context.getApplicationContext();
        // The explicit <T> ties the success listener to the same response type the request parses
        // into via cls.
        Request<T> request = OlaGsonRequest.getInstance(app, method, url, Request.Priority.IMMEDIATE, params,
                CallbackRequests.<T>listener(callbackRef), errorListener(callbackRef), cls);
        request.setTag(tag);
        DataManager.getInstance(app).addToRequestQueue(request);
    }

    /**
     * Only the WeakReference is captured, so a request in flight does not keep the callback or its
     * screen reachable.
     */
    public static <T> Response.Listener<T> listener(final WeakReference<ResultCallback> callbackRef) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null reference is treated like a cleared one, so passing null to send is a
                // silent fire-and-forget.
                ResultCallback callback = callbackRef != null ? callbackRef.get() : null;
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        };
    }

    public static Response.ErrorListener errorListener(final WeakReference<ResultCallback> callbackRef) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResultCallback callback = callbackRef != null ? callbackRef.get() : null;
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
    }
}
