/*
 * Shares text through the device's messaging apps. action takes the message from the bundle and
 * builds an intent: ACTION_SEND aimed at the default SMS app on KitKat and later, or an sms:
 * ACTION_VIEW intent before that. sendSMS starts the intent from mContext, inherited from
 * ShareAction, and shows an alert with a single OK button if no app can take it.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

/**
 * This class is used to invoke the SMS share action and is handled by SMS apps/messaging apps
 */
public class SMSShareAction extends ShareAction {

    public SMSShareAction(Context context) {
        super(context);

    }

    /**
     * Starts the given intent, or shows an alert if no SMS app can handle it.
     */
    private void sendSMS(Intent intent) {
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showAlertDialog(
                    mContext.getResources().getString(R.string.no_sms_app_found_header),
                    mContext.getResources().getString(R.string.no_sms_app_found_message),
                    mContext
            );
        }
    }

    /**
     * Inflates the shared OK-button dialog layout, fills in its header and message, and dismisses
     * on OK; nothing is shown if no inflater is available.
     */
    private void showAlertDialog(final String header, final String message, final Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            final View contentView = mInflater.inflate(R.layout.view_dialog_ok_button, null, false);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setView(contentView);
            final AlertDialog dialog = alertDialogBuilder.create();

            ( (TextView) contentView.findViewById(R.id.item_header)).setText(header);
            ( (TextView) contentView.findViewById(R.id.item_message)).setText(message);

            contentView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void action(String app, int shareType, Bundle bundle) {
        // Stays empty for any shareType other than 1; for 1, a bundle without "text" gives null.
        String message = "";
        if (shareType == 1) {
            message = bundle.getString("text");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // May be null, for example when the device has no default SMS app.
            String sendPackage = Telephony.Sms.getDefaultSmsPackage(mContext);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Without a package the intent goes to any app that accepts plain-text ACTION_SEND.
            if (sendPackage != null) {
                sendIntent.setPackage(sendPackage);
            }

            sendSMS(sendIntent);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The body travels in the "sms_body" extra because the bare sms: URI carries no
            // recipient or text.
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", message);

            sendSMS(sendIntent);
        }
    }
}
