package com.lorvinor.customer.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Books offline: opens the SMS app on a message to the offline booking number, with the text the
 * booking needs, for the user to send.
 */
public class OfflineContactSender {

    private final String contactNumber;
    private final String messageText;

    public OfflineContactSender(String contactNumber, String messageText) {
        this.contactNumber = contactNumber;
        this.messageText = messageText;
    }

    public void send(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (contactNumber == null ? "" : contactNumber)));
        sendIntent.putExtra("sms_body", messageText);
        if (!(context instanceof Activity)) {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles SMS: nothing is sent.
            android.util.Log.w("OfflineContactSender", "no SMS app", e);
        }
    }
}
