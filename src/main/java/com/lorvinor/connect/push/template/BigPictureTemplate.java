/*
 * Builds a big-picture push notification from a header image and a content image, both fetched
 * over the network. The constructor reads the URLs and extra text from the extras map and starts
 * both downloads. The shared callback stores each result, and once both tags have reported it
 * tells the weakly held listener the template is ready. build then creates the compat builder,
 * fills a custom expanded RemoteViews layout and applies defaults, using a bundled resource bitmap
 * wherever the header image is missing.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lorvinor.connect.ConnectDimens;
import com.lorvinor.connect.ConnectDrawables;
import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.LayoutIds;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.resources.ResourceConstants;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BigPictureTemplate extends NotificationTemplate {

    Bitmap headerBitmap;
    Bitmap contentBitmap;
    String headerUrl;
    String contentUrl;
    String extraText;
    /**
     * Set once the matching download reports success, even when its bitmap is null, so a missing
     * image still counts as arrived for the readiness check.
     */
    boolean headerLoaded;
    boolean contentLoaded;

    /**
     * Downloads receive only a WeakReference to this callback, so this field keeps it reachable
     * while the template exists. Results are told apart by the tag string passed to
     * fetchInAppImage.
     */
    private NetworkResultCallback imageCallback = new NetworkResultCallback() {

        @Override
        public void onSuccess(Object result) {
            OLog.log("Connect Inapp IMAGE onSuccess", "onSuccess ");
            InAppImageContent content = (InAppImageContent) result;
            if (content.getText().equalsIgnoreCase("HEADER_IMAGE")) {
                if (content.getBitmap() != null) {
                    // A null header bitmap stays null here; createBuilder and fillRemoteViews
                    // later substitute the resource bitmap.
                    headerBitmap = circleCrop(content.getBitmap());
                }
                headerLoaded = true;
                // Each branch signals ready only if the other image has already arrived, so whichever
                // image arrives second triggers the notification.
                if (contentLoaded) {
                    refreshIfReady(BigPictureTemplate.this);
                }

            } else if (content.getText().equalsIgnoreCase("CONTENT_IMAGE")) {
                contentBitmap = content.getBitmap();
                contentLoaded = true;
                if (headerLoaded) {
                    refreshIfReady(BigPictureTemplate.this);
                }

            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            OLog.log("Connect Inapp IMAGE onFailure", throwable.toString());
            // A failed download never sets its loaded flag, so the other image arriving later does
            // not signal ready; the failure route is taken instead.
            reportFailure("image download failed");
        }
    };

    public BigPictureTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
        headerUrl = extras.get("hurl");
        // Defaults to an empty string so concatenations never print "null"; with message "Hi" and
        // no extxt the summary becomes "Hi " with a trailing space.
        extraText = extras.get("extxt") != null ? extras.get("extxt") : "";
        contentUrl = extras.get("curl");
        imageEnabled = true;
        // imageCallback is already assigned here, because field initializers run before this
        // constructor body.
        downloadImages();
    }

    static void refreshIfReady(BigPictureTemplate bigPictureTemplate) {
        bigPictureTemplate.notifyTemplateReady();
    }

    private void notifyTemplateReady() {
        // The listener is weakly held; if it has been collected, the ready signal is dropped.
        if (listener.get() != null) {
            listener.get().onNotificationReady(this);
        }
    }

    @Override
    @NonNull
    protected NotificationCompat.Builder createBuilder(Intent intent) {
        // Pins the content intent to this app's package before wrapping it, using request code 0
        // and the immutable flag from NotificationUtils.
        intent.setPackage(context.getPackageName());
        int flags = NotificationUtils.flags.getImmutableFlag();
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, flags);
        // The fallback is stored in the field, so fillRemoteViews, which runs after this in build,
        // reuses the same bitmap instead of decoding the resource again.
        if (headerBitmap == null) {
            headerBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);
        }
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(this.title)
                .setSummaryText(this.message + " " + extraText);
        // Without a content bitmap the style carries only the title and summary text.
        if (this.contentBitmap != null) {
            style.bigPicture(this.contentBitmap);
        }
        // The delete intent is attached only when a push action handler is registered; otherwise
        // null is passed.
        PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
        return new NotificationCompat.Builder(context, getChannelId())
                .setAutoCancel(false)
                .setSmallIcon(ConnectDrawables.smallIcon)
                .setLargeIcon(headerBitmap)
                .setContentTitle(this.title)
                .setContentText(this.message + " " + extraText)
                .setTicker(this.title)
                .setStyle(style)
                .setCategory("msg")
                .setPriority(1)
                .setDeleteIntent(handler != null ? handler.createPendingIntent(context, requestId,
                        bookingId, appData) : null)
                .setContentIntent(pi);
    }

    @Override
    public Notification build() {

        // createBuilder must run first because it fills in the header fallback. fillRemoteViews
        // then changes the built Notification's expanded view, and defaults are applied last.
        Notification notification = createBuilder(createContentIntent()).build();
        fillRemoteViews(notification);
        applyDefaults(notification);
        return notification;
    }

    protected int getLayoutId() {
        return LayoutIds.bigPictureLayoutId;
    }

    public void downloadImages() {
        final int headerImageSize = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        final int contentImageSize = context.getResources().getDimensionPixelSize(ConnectDimens.bigPictureSize);
        ConnectPushManager.getInstance().fetchInAppImage(new WeakReference<>(imageCallback),
                headerImageSize, headerImageSize, headerUrl,
                "HEADER_IMAGE");

        // The content image is requested at half the bigPictureSize dimension for the first size
        // argument and the full dimension for the second; for example, 512 px gives 256 and 512.
        ConnectPushManager.getInstance().fetchInAppImage(new WeakReference<>(imageCallback),
                contentImageSize / 2, contentImageSize, contentUrl,
                "CONTENT_IMAGE");
    }

    protected void fillRemoteViews(Notification notification) {
        int layoutId = getLayoutId();
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // The custom layout replaces the expanded view only when a content bitmap exists;
        // otherwise the views are filled but never attached.
        if (contentBitmap != null) {
            views.setImageViewBitmap(ConnectIds.bigPictureImageId, contentBitmap);
            notification.bigContentView = views;
        }

        views.setTextViewText(ConnectIds.titleId, this.title);
        views.setTextViewText(ConnectIds.messageId, this.message + " " + this.extraText);
        Bitmap imageToSet = headerBitmap != null ? headerBitmap :
                BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);

        views.setImageViewBitmap(ConnectIds.headerImageId, imageToSet);
        PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
        // With no actions or no handler, the whole action row is hidden and nothing further is
        // bound.
        if (this.actions == null || this.actions.isEmpty() || handler == null) {
            views.setViewVisibility(ConnectIds.actionsContainerId, View.GONE);
            return;
        }

        views.setViewVisibility(ConnectIds.actionsContainerId, View.VISIBLE);
        if (actions.size() < 1) {
            views.setViewVisibility(ConnectIds.actionSlotB, View.GONE);
            views.setViewVisibility(ConnectIds.actionsContainerId, View.GONE);
        } else {

            // Only the first action is bound, to slot A, and later actions are ignored. A null or
            // unsupported first action leaves slot A at its layout default visibility.
            NotificationAction action = this.actions.get(0);
            if (action != null && handler.isActionSupported(action.getType())) {
                views.setViewVisibility(ConnectIds.actionSlotA, View.VISIBLE);

                views.setTextViewText(ConnectIds.actionSlotA, action.getLabel());

                views.setTextViewCompoundDrawables(ConnectIds.actionSlotA,
                        handler.getIconResId(action.getType()),
                        0, 0, 0);
                views.setOnClickPendingIntent(ConnectIds.actionSlotA,
                        handler.createClickIntent(action));
            }
        }
    }
}
