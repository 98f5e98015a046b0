/*
 * Enumerates entry contexts by name only; the constants are lowercase, so name() and valueOf use
 * lowercase strings such as "intrip".
 */
package com.lorvinor.customer.payments.models;

public enum EntryPoint {

    booking,
    purchase,
    profile,
    signup,
    refund,
    intrip,
    all

}
