/*
 * Dialog template with an image, title, description and one button. show() starts the image
 * download. onImageSuccess stores the bitmap, reports the template ready and then saves the
 * campaign to the inbox. inflateView later fills the text dialog layout from that bitmap and the
 * campaign detail. DualButtonDialogTemplate extends this class and builds on the view it inflates.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.LayoutIds;
import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkService;

import java.util.List;

public class TextDialogTemplate extends InAppTemplate {

    /**
     * Null until onImageSuccess, so a view inflated before the download finishes shows no image.
     */
    private Bitmap bitmap;
    private static final String cacheKey = "com.lorvinor.connect.inapp.templates.d";

    TextDialogTemplate(CampaignDetail detail, NetworkService retrofit, TemplateListener listener) {
        super(detail, retrofit, listener);
        displayType = DisplayType.DIALOG;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, Dialog dialog) {
        // The returned view is not attached to any parent.
        View contentView = inflater.inflate(LayoutIds.textDialogLayout, null, false);

        ((ImageView) contentView.findViewById(ConnectIds.imageId)).setImageBitmap(bitmap);
        ((TextView) contentView.findViewById(ConnectIds.msgTitleId)).setText(detail.msgTitle);

        ((TextView) contentView.findViewById(ConnectIds.msgDescId)).setText(detail.msgDesc);

        List<Button> buttons = detail.getButtons();
        // With no buttons, the button view keeps its layout text and gets no click listener.
        if (Utils.isListNotEmpty(buttons)) {
            final Button button = buttons.get(0);
            TextView buttonTextView = (TextView) contentView.findViewById(ConnectIds.buttonId);
            buttonTextView.setText(button.getTitle());
            buttonTextView.setOnClickListener(new View.OnClickListener() {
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

    @Override
    protected void onImageSuccess(InAppImageContent inAppImageContent) {
        OLog.b("Connect Inapp IMAGE onSuccess", "onSuccess ");
        this.bitmap = inAppImageContent.getBitmap();
        listener.onTemplateReady(this);
        // Runs after the listener is notified, so only campaigns whose image arrived reach the
        // inbox; saveToInbox then applies its own cacheInbox and channel checks.
        saveToInbox();
    }

    @Override
    public void show() {
        // A failed download only logs in the base class, so neither the listener nor the inbox
        // hears of it.
        loadImage(detail.getImageUrl(), cacheKey);
    }

}
