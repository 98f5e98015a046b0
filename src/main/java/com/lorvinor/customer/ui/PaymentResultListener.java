package com.lorvinor.customer.ui;

import android.content.Intent;

/**
 * A booking screen told of the result of a payment screen it opened (an instrument added or
 * changed): the result intent and whether it succeeded.
 */
public interface PaymentResultListener {
    void onPaymentResult(Intent intent, boolean isSuccess);
}
