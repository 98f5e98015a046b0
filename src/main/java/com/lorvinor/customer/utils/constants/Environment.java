package com.lorvinor.customer.utils.constants;

/**
 * The server environment the build talks to; it is handed to the payment SDKs.
 */
public enum Environment {
    PROD,
    SANDBOX
}
