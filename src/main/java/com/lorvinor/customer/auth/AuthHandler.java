package com.lorvinor.customer.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

/**
 * Auth Handler interface.
 */

public interface AuthHandler {

    /**
     * parse refresh auth response.
     */
    AuthResult parseResponse(NetworkResponse response);

    /**
     * refreshing status.
     */
    boolean isRefreshing();

    /**
     * handle refresh auth error.
     */
    AuthResult handleError(VolleyError authError);

    /**
     * get api request tag.
     */
    String getRequestTag();

    /**
     * add auth callback listener.
     */
    void addListener(WeakReference<AuthCallback> callback);

    /**
     * remove auth callback listener.
     */
    void removeListener(WeakReference<AuthCallback> callback);

    /**
     * cancel auth requests.
     */
    void cancelRequests();

    boolean isPreviouslyLoggedIn();

    String getUserId();

    void authorize();
}
