/*
 * Sends text by email through a chooser limited to the message/rfc822 type, and shows a toast when
 * no activity can handle it.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvinor.customer.R;

public class EmailShareAction extends ShareAction {
    private static final String TYPE = "message/rfc822";

    public EmailShareAction(Context context) {
        super(context);
    }

    @Override
    public void action(String action, int shareType, Bundle data) {
        String sub = "";
        String message = "";
        // Only share type 1 reads the body and subject from the bundle. Any other type sends an
        // empty subject and body.
        if (shareType == 1) {
            message = data.getString("text");
            sub = data.getString("sub");
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(TYPE);
        i.putExtra(Intent.EXTRA_SUBJECT, sub);
        i.putExtra(Intent.EXTRA_TEXT, message);
        try {
            Intent chooser = Intent.createChooser(i, mContext.getString(R.string.email_chooser));
            // setFlags replaces any flags already on the chooser intent with just
            // FLAG_ACTIVITY_SINGLE_TOP.
            chooser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, mContext.getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
