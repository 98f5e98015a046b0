/*
 * Checked exception with a fixed message that wraps whatever throwable it is given as its cause.
 */
package com.lorvinor.customer.app.exceptions;

public class AuthRefreshCancelException extends Exception {


    public AuthRefreshCancelException(Throwable throwable) {
        super("clear_all_requests_for_auth_refresh", throwable);
    }

}
