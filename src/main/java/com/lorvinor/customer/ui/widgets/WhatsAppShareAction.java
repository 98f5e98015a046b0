/*
 * Shares text with one app by setting its package on a plain-text ACTION_SEND intent. action picks
 * the message and starts the intent from mContext, inherited from ShareAction. It shows an OK-only
 * error dialog when no activity in that package can take the intent.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

/**
 * This class is used to perform the WhatsApp action from the share list
 */
public class WhatsAppShareAction extends ShareAction {

    public WhatsAppShareAction(Context context) {
        super(context);
    }

    /**
     * Takes the message before the title, and the title fills the header. Without an inflater no
     * dialog is shown.
     */
    private void showErrorDialog(String errorMessage, String title) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            final View contentView = mInflater.inflate(R.layout.view_dialog_ok_button, null, false);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext).setView(contentView);
            final AlertDialog dialog = alertDialogBuilder.create();

            ( (TextView) contentView.findViewById(R.id.item_header)).setText(title);
            ( (TextView) contentView.findViewById(R.id.item_message)).setText(errorMessage);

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
    public void action(String app, int shareType, Bundle data) {
        // Empty for any shareType other than 1; for 1, a bundle without "text" gives null.
        String message = "";
        if (shareType == 1) {
            message = data.getString("text");
        }

        final int resId = R.drawable.referral_creative_large;

        final Uri uri =
                Uri.parse(
                        "android.resource://" + mContext.getResources().getResourcePackageName(resId)
                                + '/' + mContext.getResources().getResourceTypeName(resId) + '/' + mContext.getResources()
                                .getResourceEntryName(resId));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // With a package set, the system chooses only among that package's activities; if none are
        // installed, startActivity throws ActivityNotFoundException.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            mContext.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // A missing app leads here, so the user sees a message instead of the exception
            // propagating.
            showErrorDialog(mContext.getString(R.string.whatsapp_not_installed), mContext.getString(R.string.sorry_header));
        }
    }
}
