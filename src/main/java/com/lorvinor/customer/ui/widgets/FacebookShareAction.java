/*
 * Shares a link through the Facebook SDK ShareDialog, using the message as the quote. When no link
 * is available, it falls back to a dialog with an OK button built from view_dialog_ok_button.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorvinor.customer.R;

public class FacebookShareAction extends ShareAction {
    public FacebookShareAction(Context context) {
        super(context);
    }

    /**
     * Inflates the layout without a parent, fills item_header and item_message, and wires
     * button_ok to dismiss the dialog. Nothing is shown if the inflater service is unavailable.
     */
    private void showErrorDialog(String message, final String header) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View rootView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(rootView).create();
            TextView headerText = (TextView) rootView.findViewById(R.id.item_header);
            headerText.setText(header);
            TextView messageText = (TextView) rootView.findViewById(R.id.item_message);
            messageText.setText(message);

            rootView.findViewById(R.id.button_ok).setOnClickListener(view -> alertDialog.dismiss());
            alertDialog.show();
        }
    }


    @Override
    public void action(String action, int shareType, Bundle args) {
        String message = null;
        String link = null;
        // Only share type 1 fills message and link from the text and url keys. Other types leave
        // link null and reach the error dialog, as does a bundle without url.
        if (shareType == 1) {
            message = args.getString("text");
            link = args.getString("url");
        }

        if (link != null) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link)).setQuote(message).build();
            // mContext must be an Activity here because ShareDialog is built from the cast; any
            // other context throws ClassCastException.
            ShareDialog shareDialog = new ShareDialog((Activity) mContext);
            shareDialog.show(content);
        } else {
            showErrorDialog(mContext.getString(R.string.something_went_wrong), mContext.getString(R.string.sorry_header));
        }

    }
}
