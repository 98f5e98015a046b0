/*
 * Callback pair that reports success with an untyped result or failure with a Throwable.
 */
package com.lorvinor.customer.model;

public interface ResultCallback {
    void onFailure(Throwable th);

    void onSuccess(Object obj);
}
