package com.lorvinor.customer.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Hears the raw outcome of a request that carries the user's session, so the session holder can
 * see an expired or refreshed token in it.
 */
public interface AuthResponseListener {

    void onNetworkResponse(NetworkResponse response);

    void onNetworkError(VolleyError error);
}
