/*
 * Receives the advertising id from requestGaid, which calls it only with a non-empty value.
 */
package com.lorvinor.customer.analytics.gaid;

public interface GaidCallback {
    void onGaid(String s);
}
