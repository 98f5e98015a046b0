/*
 * Extends the extended-image template with two extra text lines and a second, circle-cropped sub
 * image. It hooks the parent's payload parsing, download, readiness and view-filling steps, adding
 * its own keys, fetch and views after the parent's. Images return through a shared callback tagged
 * by text: this class handles the sub image tag and passes every other tag to the parent.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.IdRes;

import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.ConnectResourceGroupTwo;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.networkinterface.NetworkResultCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SubContentTemplate extends ExtendedImageTemplate {

    String firstText;
    String secondText;
    String subImageUrl;
    Bitmap subImage;

    public SubContentTemplate(Map<String, String> pushRx, Context context,
                             WeakReference<NotificationListener> notificationListener) {
        super(pushRx, context, notificationListener);
    }

    @Override
    protected void onImageLoaded(InAppImageContent content) {
        // Only responses tagged for the sub image are handled here; every other tag goes to the
        // parent handler.
        if (content.getText().equalsIgnoreCase("SUB_CONTENT_IMAGE")) {
            if (content.getBitmap() != null) {
                // circleCrop recycles the downloaded bitmap, so only the cropped copy is kept.
                subImage = circleCrop(content.getBitmap());
            }

            // Readiness is reported only once the parent's images and the sub image are all
            // present, whichever arrives last.
            if (isImageReady()) {
                notifyTemplateReady();
            }
        } else {
            super.onImageLoaded(content);
        }
    }

    @Override
    protected void parseExtras(Map<String, String> pushRx) {
        // The parent parses its keys first, then this class adds "stx1", "stx2" and "siurl".
        super.parseExtras(pushRx);
        firstText = pushRx.get("stx1");
        secondText = pushRx.get("stx2");
        subImageUrl = pushRx.get("siurl");
    }

    @Override
    protected boolean isImageReady() {
        // The template counts as ready only when the parent is ready and the sub image has loaded.
        return super.isImageReady() && subImage != null;
    }

    @Override
    protected void downloadImages() {
        super.downloadImages();

        // The sub image is requested as a square sized from a dimension resource rather than the
        // platform icon size.
        int width = context.getResources().getDimensionPixelSize(ConnectResourceGroupTwo.firstResId);
        int height = width;

        // The fetch is made only when a sub image URL was given; otherwise subImage stays null.
        if (Utils.isStringNotEmpty(subImageUrl)) {
            ConnectPushManager.getInstance().fetchInAppImage(
                    new WeakReference<NetworkResultCallback>(imageCallback), width, height, subImageUrl, "SUB_CONTENT_IMAGE");
        }
    }

    @Override
    protected void fillRemoteViews(Notification notification) {
        // The parent fills the expanded layout first, and this method then writes into the
        // notification's bigContentView.
        super.fillRemoteViews(notification);

        RemoteViews remoteViews = notification.bigContentView;
        remoteViews.setTextViewText(ConnectIds.firstTextView, firstText);
        remoteViews.setTextViewText(ConnectIds.secondTextView, secondText);

        @IdRes int id = ConnectIds.subImageView;
        // The sub image view is set and made visible on each fill, even when subImage is null.
        remoteViews.setImageViewBitmap(id, subImage);
        remoteViews.setViewVisibility(id, View.VISIBLE);
    }
}
