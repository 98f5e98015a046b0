/*
 * Builds a dialog view with a second call-to-action button on top of the single-button text
 * dialog. It keeps TextDialogTemplate's image download, readiness callback and layout. It only
 * wires the second button after the parent has inflated and filled the view.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.networkinterface.NetworkService;

import java.util.List;

public class DualButtonDialogTemplate extends TextDialogTemplate {

    public DualButtonDialogTemplate(CampaignDetail detail, NetworkService retrofit, TemplateListener listener) {
        super(detail, retrofit, listener);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, Dialog dialog) {
        // The parent inflates the text dialog layout and sets the image, title, description and
        // first button, so this method only adds to that view.
        View contentView = super.inflateView(inflater, dialog);

        ((TextView) contentView.findViewById(ConnectIds.msgDescId)).setText(detail.msgDesc);

        final List<Button> buttons = detail.getButtons();
        // The second button is index 1, so with zero or one button the second button view keeps
        // its layout defaults and gets no click listener.
        if (buttons != null && buttons.size() > 1) {
            final Button button = buttons.get(1);
            TextView textView = (TextView) contentView.findViewById(ConnectIds.secondButtonId);
            textView.setText(button.getTitle());
            // A click passes the CTA URL to the registered action handler, records a "clicked"
            // event and closes the dialog, in the same order as the first button.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(dialog.getContext(), button.getCtaUrl());
                    ConnectInAppSdk.trackCampaignEvent(detail, "clicked");
                    dialog.dismiss();
                }
            });
        }
        return contentView;
    }
}
