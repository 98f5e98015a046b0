/*
 * Two callbacks: one toggles an error flag, one acts on a View.
 */
package com.lorvinor.customer.payments.listeners;

import android.view.View;

public interface ErrorAction {
    void onToggle(boolean isError);

    void onAction(View view);
}
