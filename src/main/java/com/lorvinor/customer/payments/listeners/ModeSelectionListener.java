package com.lorvinor.customer.payments.listeners;

import android.view.View;

/**
 * Shows the payment mode options in a sheet and hears when they are closed.
 */
public interface ModeSelectionListener {

    void showOptions(View view);

    void onOptionsDismissed(boolean z);
}
