package com.lorvinor.customer.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Sees the raw answers of a wallet request before they are parsed and delivered: the network
 * response on success, the Volley error on failure.
 */
public interface AuthResponseListener {

    void onNetworkResponse(NetworkResponse response);

    void onNetworkError(VolleyError error);
}
