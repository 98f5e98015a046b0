/*
 * Callback pair: one receives a loaded amount as a double, one signals failure.
 */
package com.lorvinor.customer.payments.listeners;

public interface BalanceLoadListener {

    void onBalanceLoaded(double amount);

    void onFailure();
}
