package com.lorvinor.customer.offline.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.customer.app.OLog;

/**
 * Receives the "delivered" broadcast of a booking SMS; the delivery is only logged, as the booking
 * goes on from the sent result.
 */
public class SmsDeliveredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OLog.debug("Offline booking SMS delivery result: " + getResultCode());
    }
}
