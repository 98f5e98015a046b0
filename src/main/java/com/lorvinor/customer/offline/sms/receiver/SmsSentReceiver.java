package com.lorvinor.customer.offline.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "sent" broadcast of a booking SMS and hands its result code (Activity.RESULT_OK or
 * an SmsManager error) to the listener.
 */
public class SmsSentReceiver extends BroadcastReceiver {

    /** Told the result of sending the booking SMS. */
    public interface SmsResultListener {
        void onSmsResult(int resultCode);
    }

    private final SmsResultListener listener;

    public SmsSentReceiver(SmsResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onSmsResult(getResultCode());
        }
    }
}
