/*
 * Variant of the image template whose large icon is a bitmap rendered locally from the "eta" extra
 * instead of a downloaded header. Only the content image is fetched, and readiness is signalled as
 * soon as that one download succeeds, whether or not it yielded a bitmap. At build time the
 * rendered ETA bitmap is used both as the builder's large icon and in the header slot of the
 * expanded layout.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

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
import com.lorvinor.connect.utils.NotificationUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EtaImageTemplate extends ImageTemplate {

    private String etaText;

    public EtaImageTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
        // Assigned after the parent constructor has already started the download, which is
        // harmless because etaText is read only when building.
        etaText = extras.get("eta");
    }

    @Override
    @NonNull
    protected NotificationCompat.Builder createBuilder(Intent intent) {

        intent.setPackage(context.getPackageName());
        int flags = NotificationUtils.flags.getImmutableFlag();
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, flags);
        // Unlike the parent, there is no header-then-content fallback for the large icon; it is
        // always a freshly rendered ETA bitmap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
                .setAutoCancel(false)
                .setSmallIcon(ConnectDrawables.smallIcon)
                .setLargeIcon(createEtaBitmap(context, etaText))
                .setContentTitle(this.title)
                .setContentText(this.message + (extraText != null ? " " + extraText : ""))
                .setTicker(this.title)
                .setCategory("msg")
                .setPriority(1)
                .setContentIntent(pi)
                .setColor(
                        ContextCompat.getColor(context, ConnectColors.notificationColor)
                );
        // The delete intent is set only when a push action handler is registered.
        if (ConnectPushManager.getInstance().getPushListener() != null) {
            builder.setDeleteIntent(ConnectPushManager.getInstance().getPushListener().createPendingIntent(context, requestId,
                    bookingId, appData));
        }
        return builder;
    }

    @Override
    protected void onImageLoaded(InAppImageContent content) {
        // Header results are ignored, since this template never requests one.
        if (content.getText().equalsIgnoreCase("CONTENT_IMAGE")) {
            if (content.getBitmap() != null) {
                contentBitmap = content.getBitmap();
            }
            // Called even when the bitmap is null, so the notification may be built without a
            // content image.
            notifyTemplateReady();
        }
    }

    @Override
    protected void downloadImages() {
        final int headerImageSize = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        // The content image is requested at the system large-icon width for both size arguments.
        ConnectPushManager.getInstance().fetchInAppImage(new WeakReference<>(imageCallback),
                headerImageSize, headerImageSize, contentUrl,
                "CONTENT_IMAGE");
    }

    @Override
    protected void fillRemoteViews(Notification notification) {
        super.fillRemoteViews(notification);
        // Relies on the parent having attached the custom layout as bigContentView, which the
        // parent does only when contentBitmap is set.
        RemoteViews views = notification.bigContentView;
        Bitmap imageToSet = createEtaBitmap(context, etaText);

        // Replaces the header image the parent placed, which is the resource fallback because no
        // header is downloaded, with the ETA bitmap.
        views.setImageViewBitmap(ConnectIds.headerImageId, imageToSet);
    }

    // Renders the ETA layout with the given text into a bitmap.
    public Bitmap createEtaBitmap(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.etaLayoutId, null);
        TextView eta = view.findViewById(ConnectIds.etaTextId);
        eta.setText(text);

        // UNSPECIFIED specs let the inflated view size itself to its content. The view is then
        // laid out at that measured size, so draw renders it fully into a bitmap of the same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }
}
