/*
 * Concrete BaseNetwork with every hook empty: onRequest does nothing, so prepare and execute have
 * no effect, and results reach callers only through the config's callback.
 */
package com.lorvinor.customer.network;

import android.content.Context;

import com.android.volley.VolleyError;

public class SimpleNetwork extends BaseNetwork {

    public SimpleNetwork(Context context, RequestConfig config) {
        super(context, config);
    }

    @Override
    protected void onErrorResponse(VolleyError error) {

    }

    @Override
    protected void onValidResponse(Object postResponse) {

    }

    @Override
    protected void onResponseReceived(Object postResponse) {

    }

    @Override
    protected void onRequest() {

    }

}
