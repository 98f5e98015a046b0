/*
 * Single callback that signals a result without carrying any data.
 */
package com.lorvinor.customer.payments.listeners;

public interface UpiResultListener {
    void onResult();
}
