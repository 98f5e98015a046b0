package com.lorvinor.customer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Handles the successful result of a payment screen (an instrument added or changed): the message
 * that screen put in its result, if any, is shown to the user.
 */
public class PaymentResultHandler {

    private final Context activity;
    private final Intent data;

    public PaymentResultHandler(Context activity, Intent data) {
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

    /** The payments screen's name for process(): the message of the result is shown. */
    public void handle() {
        process();
    }

    /**
     * After a payment that came with a Select membership (its header and text in the payment
     * status), the Select card is shown and the user's "Got it" / "Know more" goes to the listener;
     * otherwise the result's message is shown as process() does.
     */
    public void dispatch(com.lorvinor.customer.select.ui.cards.SelectCardListener listener) {
        com.lorvinor.customer.payments.models.PaymentStatusResponse.PaymentStatus status = getPaymentStatus();
        if (activity == null || listener == null || status == null || TextUtils.isEmpty(status.subscriptionHeader)) {
            process();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(status.subscriptionHeader)
                .setMessage(status.subscriptionText)
                .setPositiveButton(com.lorvinor.customer.R.string.got_it, (dialog, which) -> listener.onGotIt())
                .setNeutralButton(com.lorvinor.customer.R.string.know_more, (dialog, which) -> listener.onKnowMore())
                .show();
    }
}
