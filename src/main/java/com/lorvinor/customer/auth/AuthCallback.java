package com.lorvinor.customer.auth;

/**
 * AuthCallback handles auth callback.
 */

public interface AuthCallback {

    /**
     * called when auth is success.
     */
    void onAuthSuccess(AuthToken token);

    /**
     * called when auth is failed.
     */
    void onAuthError(AuthError error);
}
