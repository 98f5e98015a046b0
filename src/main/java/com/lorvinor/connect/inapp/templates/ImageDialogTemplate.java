/*
 * Shows a dialog made of a downloaded image and one call-to-action. show() displays nothing
 * itself: it starts an image download, and onImageSuccess stores the bitmap and then tells the
 * listener the template is ready. A later createView call reaches inflateView here, which reads
 * that stored bitmap. The bitmap field is the state shared between the download callback and view
 * inflation.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.LayoutIds;
import com.lorvinor.connect.StringIds;
import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkService;

public class ImageDialogTemplate extends InAppTemplate {

    /**
     * Set only by onImageSuccess and null until a download succeeds.
     */
    private Bitmap bitmap;
    /**
     * Cache key passed along with the image URL; each image-loading template class uses its own
     * key.
     */
    private static final String cacheKey = "com.lorvinor.connect.inapp.templates.b";

    ImageDialogTemplate(CampaignDetail detail, NetworkService retrofit, TemplateListener listener) {
        super(detail, retrofit, listener);
        displayType = DisplayType.DIALOG;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, Dialog dialog) {
        View contentView = inflater.inflate(LayoutIds.imageDialogLayout, null, false);
        ((ImageView) contentView.findViewById(ConnectIds.imageId)).setImageBitmap(bitmap);
        TextView ctaTextView = (TextView) contentView.findViewById(ConnectIds.ctaId);
        // Only the campaign's first button drives the call-to-action.
        final Button button = detail.getButtons().get(0);
        // A null or empty title falls back to the default CTA string resource, so a campaign
        // without a title still shows text.
        if (!TextUtils.isEmpty(button.getTitle())) {
            ctaTextView.setText(button.getTitle());
        } else {
            ctaTextView.setText(StringIds.defaultCtaText);
        }

        ctaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(dialog.getContext(), button.getCtaUrl());
                ConnectInAppSdk.trackCampaignEvent(detail, "clicked");
                dialog.dismiss();
            }
        });

        return contentView;
    }

    @Override
    public void onImageSuccess(InAppImageContent inAppImageContent) {
        OLog.b("Connect Inapp IMAGE onSuccess", "onSuccess ");
        this.bitmap = inAppImageContent.getBitmap();
        // Readiness is reported only after the bitmap is stored, so a later inflateView finds it
        // set.
        listener.onTemplateReady(this);
    }

    @Override
    public void show() {
        // A failed download only logs in the base class, so the listener is not notified and the
        // dialog is never reported ready.
        loadImage(detail.getImageUrl(), cacheKey);
    }
}
