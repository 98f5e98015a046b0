/*
 * Builds an image push notification from an optional circular header image, a required content
 * image and up to three text lines taken from the extras. The constructor parses extras through an
 * overridable hook and starts the downloads. Each result goes to onImageLoaded, which signals the
 * weakly held listener once isImageReady holds. Subclasses override parseExtras, downloadImages,
 * onImageLoaded, getLayoutId and fillRemoteViews to change inputs, images or layout, while build
 * keeps the order of builder creation, view filling and defaults.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.ConnectColors;
import com.lorvinor.connect.ConnectDrawables;
import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.LayoutIds;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.resources.ResourceConstants;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ImageTemplate extends NotificationTemplate {

    Bitmap headerBitmap;
    Bitmap contentBitmap;
    String headerUrl;
    String contentUrl;
    String extraText;
    String text1;
    String text2;
    String text3;

    /**
     * Protected so subclasses can pass it to their own downloads. Downloads get only a
     * WeakReference, so this field keeps the callback reachable.
     */
    protected NetworkResultCallback imageCallback = new NetworkResultCallback() {
        @Override
        public void onSuccess(Object result) {
            OLog.log("Connect Inapp IMAGE onSuccess", "onSuccess ");
            InAppImageContent content = (InAppImageContent) result;
            onImageLoaded(content);
        }

        @Override
        public void onFailure(Throwable throwable) {
            OLog.log("Connect Inapp IMAGE onFailure", throwable.toString());
            // If either image fails, the failure route is taken and that download never signals
            // readiness.
            reportFailure("image download failed");
        }
    };

    public ImageTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
        // Both calls are overridable and run before any subclass constructor body, so overrides
        // must not depend on subclass field initializers.
        parseExtras(extras);
        downloadImages();
    }

    @Override
    @NonNull
    protected NotificationCompat.Builder createBuilder(Intent intent) {
        Bitmap bitmap;
        // The large icon prefers the header bitmap, then the content bitmap, then the bundled
        // resource. For example, with no header URL and a loaded content image, the content image
        // doubles as the icon.
        if (headerBitmap != null) {
            bitmap = headerBitmap;
        } else {
            bitmap = contentBitmap != null ? contentBitmap :
                    BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);
        }

        intent.setPackage(context.getPackageName());
        int flags = NotificationUtils.flags.getImmutableFlag();
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, flags);
        PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
        // The delete intent is null when no push action handler is registered.
        return new NotificationCompat.Builder(context, getChannelId())
                .setAutoCancel(false)
                .setSmallIcon(ConnectDrawables.smallIcon)
                .setLargeIcon(bitmap)
                .setContentTitle(this.title)
                .setContentText(this.message + (extraText != null ? " " + extraText : ""))
                .setTicker(this.title)
                .setCategory("msg")
                .setPriority(1)
                .setContentIntent(pi)
                .setColor(
                        ContextCompat.getColor(context, ConnectColors.notificationColor)
                )
                .setDeleteIntent(handler != null ? handler.createPendingIntent(context, requestId,
                        bookingId, appData) : null);
    }

    @Override
    public Notification build() {
        // createBuilder runs first, fillRemoteViews then attaches the custom expanded layout to
        // the built Notification, and defaults are applied last.
        Notification notification = createBuilder(createContentIntent()).build();
        fillRemoteViews(notification);
        applyDefaults(notification);
        return notification;
    }

    protected int getLayoutId() {
        return LayoutIds.imageLayoutId;
    }


    protected void onImageLoaded(InAppImageContent content) {
        if (content.getText().equalsIgnoreCase("HEADER_IMAGE")) {
            if (content.getBitmap() != null) {
                headerBitmap = circleCrop(content.getBitmap());
            }
            // Example: with a header URL set, a content image arriving first does not signal, and
            // the later header arrival does. Either order signals once both bitmaps exist.
            if (isImageReady()) {
                notifyTemplateReady();
            }

        } else if (content.getText().equalsIgnoreCase("CONTENT_IMAGE")) {
            if (content.getBitmap() != null) {
                contentBitmap = content.getBitmap();
            }
            if (isImageReady()) {
                notifyTemplateReady();
            }
        }
    }

    protected void parseExtras(Map<String, String> extras) {
        headerUrl = extras.get("hurl");
        // Unlike the big-picture template, extraText may stay null; the text builders then leave
        // it out instead of appending a space.
        extraText = extras.get("extxt");
        contentUrl = extras.get("curl");
        text1 = extras.get("tx1");
        text2 = extras.get("tx2");
        text3 = extras.get("tx3");
        imageEnabled = true;
    }

    // The content image is required; the header image only when a header URL was given.
    protected boolean isImageReady() {
        return contentBitmap != null && (headerBitmap != null || TextUtils.isEmpty(headerUrl));
    }

    protected void downloadImages() {

        final int headerImageSize = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);

        // The header is fetched only when a URL is present, which matches isImageReady dropping
        // the header requirement for an empty URL.
        if (Utils.isStringNotEmpty(headerUrl)) {
            ConnectPushManager.getInstance().fetchInAppImage(new WeakReference<>(imageCallback),
                    headerImageSize, headerImageSize, headerUrl,
                    "HEADER_IMAGE");
        }


        // The content image is always requested, at the system large-icon width for both size
        // arguments.
        ConnectPushManager.getInstance().fetchInAppImage(new WeakReference<>(imageCallback),
                headerImageSize, headerImageSize, contentUrl,
                "CONTENT_IMAGE");
    }

    protected void fillRemoteViews(Notification notification) {
        int layoutId = getLayoutId();
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // The custom layout becomes the expanded view only when a content bitmap exists.
        if (contentBitmap != null) {
            views.setImageViewBitmap(ConnectIds.contentImageId, contentBitmap);
            notification.bigContentView = views;
        }

        // The expanded container and divider are hidden by default; ExtendedImageTemplate shows
        // them again after calling this method.
        views.setViewVisibility(ConnectIds.expandedContainerId, View.GONE);
        views.setViewVisibility(ConnectIds.expandedDividerId, View.GONE);
        views.setTextViewText(ConnectIds.titleId, this.title);
        views.setTextViewText(ConnectIds.messageId, this.message + (extraText != null ? " " + extraText : ""));
        views.setTextViewText(ConnectIds.text1Id, text1);
        views.setTextViewText(ConnectIds.text2Id, text2);
        views.setTextViewText(ConnectIds.text3Id, text3);
        Bitmap imageToSet = headerBitmap != null ? headerBitmap :
                BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);

        views.setImageViewBitmap(ConnectIds.headerImageId, imageToSet);

        PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
        // With no actions or no handler, the whole action row is hidden.
        if (actions == null || actions.isEmpty() || handler == null) {
            views.setViewVisibility(ConnectIds.actionsContainerId, View.GONE);
            return;
        }

        views.setViewVisibility(ConnectIds.actionsContainerId, View.VISIBLE);
        if (actions.size() < 1) {
            views.setViewVisibility(ConnectIds.actionSlotB, View.GONE);
        } else {

            // The first action goes to slot B and the second to slot C; any further actions are
            // not shown. A null or unsupported action leaves its slot at the layout default
            // visibility.
            NotificationAction action = actions.get(0);
            if (action != null && handler.isActionSupported(action.getType())) {
                views.setViewVisibility(ConnectIds.actionSlotB, View.VISIBLE);

                views.setTextViewText(ConnectIds.actionSlotB, action.getLabel());

                views.setTextViewCompoundDrawables(ConnectIds.actionSlotB, handler.getIconResId(action.getType()),
                        0, 0, 0);
                views.setOnClickPendingIntent(ConnectIds.actionSlotB,
                        handler.createClickIntent(action));
            }
        }

        if (actions.size() < 2) {
            views.setViewVisibility(ConnectIds.actionSlotC, View.GONE);
        } else {
            NotificationAction action = actions.get(1);
            if (action != null && handler.isActionSupported(action.getType())) {
                views.setViewVisibility(ConnectIds.actionSlotC, View.VISIBLE);

                views.setTextViewText(ConnectIds.actionSlotC, action.getLabel());

                views.setTextViewCompoundDrawables(ConnectIds.actionSlotC,
                        handler.getIconResId(action.getType()),
                        0, 0, 0);
                views.setOnClickPendingIntent(ConnectIds.actionSlotC,
                        handler.createClickIntent(action));
            }
        }
    }

    /**
     * The listener is weakly held; nothing happens if it has been collected.
     */
    protected void notifyTemplateReady() {
        if (listener.get() != null) {
            listener.get().onNotificationReady(this);
        }
    }


}
