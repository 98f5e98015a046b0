/*
 * Snack bar template that downloads the campaign image and reports readiness once the bitmap
 * arrives. show() starts the download only when the campaign has at least one button. With no
 * buttons, the listener is never notified.
 */
package com.lorvinor.connect.inapp.templates;

import android.graphics.Bitmap;

import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.inapp.interfaces.TemplateListener;
import com.lorvinor.connect.inapp.interfaces.ViewMarker;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.networkinterface.NetworkService;

public class SnackBarTemplate extends InAppTemplate implements ViewMarker {
    /**
     * Set by onImageSuccess just before the listener is told the template is ready.
     */
    private Bitmap bitmap;
    private static final String cacheKey = "com.lorvinor.connect.inapp.templates.f";

    public SnackBarTemplate(CampaignDetail campaignDetail, NetworkService retrofit, TemplateListener listener) {
        super(campaignDetail, retrofit, listener);
        displayType = DisplayType.SNACK_BAR;
    }

    @Override
    protected void onImageSuccess(InAppImageContent inAppImageContent) {
        bitmap = inAppImageContent.getBitmap();
        listener.onTemplateReady(this);
    }

    @Override
    public void show() {
        if (Utils.isListNotEmpty(detail.getButtons())) {
            loadImage(detail.getImageUrl(), cacheKey);
        }
    }

}
