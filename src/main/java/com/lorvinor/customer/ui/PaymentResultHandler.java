package com.lorvinor.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Handles the successful result of a payment screen (an instrument added or changed): the message
 * that screen put in its result, if any, is shown to the user.
 */
public class PaymentResultHandler {

    private final Activity activity;
    private final Intent data;

    public PaymentResultHandler(Activity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    public void process() {
        if (activity == null || data == null) return;
        String message = data.getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The payment status the payment screen put in its result, or null.
     */
    public com.lorvinor.customer.payments.models.PaymentStatusResponse.PaymentStatus getPaymentStatus() {
        if (data == null || !data.hasExtra("payment_status_resonse")) return null;
        return org.parceler.Parcels.unwrap(data.getParcelableExtra("payment_status_resonse"));
    }
}
