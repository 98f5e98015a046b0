package com.lorvinor.customer.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
<<<<<<< HEAD
 * Hears the raw outcome of a request that carries the user's session, so the session holder can
 * see an expired or refreshed token in it.
=======
 * Sees the raw answers of a wallet request before they are parsed and delivered: the network
 * response on success, the Volley error on failure.
>>>>>>> main
 */
public interface AuthResponseListener {

    void onNetworkResponse(NetworkResponse response);

    void onNetworkError(VolleyError error);
}
