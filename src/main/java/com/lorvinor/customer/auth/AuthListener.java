package com.lorvinor.customer.auth;

/**
 * Told the outcome of an authorize round that a screen asked the wallet client for.
 */
public interface AuthListener {

    void onAuthSuccess(AuthToken authSuccess);

    void onAuthFailure(AuthError authError);
}
