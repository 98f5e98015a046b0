/*
 * Builds a push notification with a circular header image, title, message, optional extra text and
 * up to two action buttons. The constructor reads the header URL and extra text and immediately
 * requests the image. The image callback crops the bitmap and notifies the weakly held listener.
 * build() creates the compat builder, replaces the expanded view with a custom layout, and then
 * applies the shared sound, light, cancel and priority defaults. When no image has arrived, both
 * the large icon and the header view fall back to a bundled bitmap.
 */
package com.lorvinor.connect.push.template;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.ConnectResourceGroupOne;
import com.lorvinor.connect.ConnectResourceGroupThree;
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

public class HeaderImageTemplate extends NotificationTemplate {
  /**
   * Header image URL taken from the payload key "hurl"; it is passed to the image fetch under the
   * tag "HEADER_IMAGE".
   */
  String headerUrl;
  /**
   * Optional extra text from "extxt"; it is shown below the message in the big text style and in
   * the custom layout.
   */
  String extraText;
  /**
   * Downloaded header bitmap after circle cropping, or the bundled fallback once createBuilder has
   * run.
   */
  Bitmap headerImage;
  /**
   * Held in a field because the fetch only receives a weak reference; the strong reference here
   * keeps the callback alive for as long as the template is.
   */
  private NetworkResultCallback imageListener = new NetworkResultCallback() {
    @Override
    public void onFailure(final Throwable t) {
      OLog.log("Connect Push IMAGE onFailure", t.toString());
      // The failure path only records a tracking event, and the listener is not told that the
      // template is ready.
      reportFailure("image download failed");
    }

    @Override
    public void onSuccess(final Object response) {
      OLog.log("Connect Push IMAGE onSuccess", "onSuccess ");

      InAppImageContent inAppImageContent = (InAppImageContent) response;

      // The response text acts as a tag, so only images requested by loadHeaderImage update this
      // template.
      if (inAppImageContent.getText().equalsIgnoreCase("HEADER_IMAGE")) {
        headerImage = inAppImageContent.getBitmap();

        if (headerImage != null) {
          // circleCrop recycles the downloaded bitmap, so only the cropped copy may be used after
          // this point.
          headerImage = circleCrop(headerImage);
        }
        // A null bitmap still notifies the listener, and the build then uses the bundled fallback
        // image; if the weak listener has been collected, nothing is notified.
        if (listener.get() != null) {
          listener.get().onNotificationReady(HeaderImageTemplate.this);
        }
      }
    }
  };

  public HeaderImageTemplate(Map<String, String> pushRx, Context context,
                             WeakReference<NotificationListener> notificationListener) {
    super(pushRx, context, notificationListener);

    // Payload keys are read before the fetch starts because the request needs headerUrl.
    headerUrl = pushRx.get("hurl");
    extraText = pushRx.get("extxt");
    imageEnabled = true;
    // The request is sent from the constructor, so any field it relies on must be assigned above
    // this line.
    loadHeaderImage();
  }

  @SuppressLint("CheckResult")
  @Override
  @NonNull
  protected NotificationCompat.Builder createBuilder(final Intent intent) {
    // Restricting the intent to this app's package stops another app from resolving the content
    // intent.
    intent.setPackage(context.getPackageName());
    int flag = NotificationUtils.flags.getImmutableFlag();
    // Request code 0 is fixed here, unlike the time-based code used in the base template.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
    if (headerImage == null) {
      // The fallback is stored in the field, so applyBigLayout reuses it instead of decoding the
      // resource again.
      headerImage = BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
        .setAutoCancel(false)
        .setSmallIcon(ConnectResourceGroupThree.thirdResId)
        .setLargeIcon(headerImage)
        .setContentTitle(title)
        .setContentText(message)
        .setTicker(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(extraText != null ? message + "\n" + extraText : message).setBigContentTitle(title))
        .setCategory("msg")
        .setPriority(1)
        .setColor(ContextCompat.getColor(context, ConnectResourceGroupOne.secondResId));
    PushActionHandler pushListener = ConnectPushManager.getInstance().getPushListener();
    if (pushListener != null) {
      // A dismissal intent is attached only when a push handler is registered.
      builder.setDeleteIntent(pushListener.createPendingIntent(context, requestId, bookingId, appData));
    }

    builder.setContentIntent(pendingIntent);
    return builder;
  }

  @Override
  public Notification build() {
    // The custom big layout is applied to the built Notification, and defaults run last so that
    // the priority settings are applied to the finished object.
    NotificationCompat.Builder builder = this.createBuilder(createContentIntent());
    Notification notification = builder.build();
    applyBigLayout(notification);
    applyDefaults(notification);
    return notification;
  }

  protected int getLayoutId() {
    return LayoutIds.headerImageLayout;
  }

  public void loadHeaderImage() {
    // The request size is a square matching the platform's large icon width, so the cropped circle
    // fits the icon slot.
    int w = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    int h = w;

    ConnectPushManager.getInstance().fetchInAppImage(
        new WeakReference<NetworkResultCallback>(imageListener), w, h, headerUrl, "HEADER_IMAGE");
  }

  protected void applyBigLayout(final Notification n) {

    // A fresh RemoteViews is inflated on each build, so state from earlier builds never carries
    // over.
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
    Bitmap bitmap = headerImage;
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);
    }
    // The custom expanded view is attached only when a bitmap is available, either downloaded or
    // bundled.
    if (bitmap != null) {
      remoteViews.setImageViewBitmap(ConnectIds.headerImageView, bitmap);
      n.bigContentView = remoteViews;
      remoteViews.setTextViewText(ConnectIds.titleView, title);
      remoteViews.setTextViewText(ConnectIds.messageView, message);
      // The extra text row is hidden when the text is null or empty, so the layout does not keep
      // an empty gap.
      if (extraText != null && !extraText.isEmpty()) {
        remoteViews.setTextViewText(ConnectIds.extraTextView, extraText);
        remoteViews.setViewVisibility(ConnectIds.extraTextView,View.VISIBLE);
      } else {
        remoteViews.setViewVisibility(ConnectIds.extraTextView,View.GONE);
      }
    }

    PushActionHandler actionHandler = ConnectPushManager.getInstance().getPushListener();
    // Buttons are shown only when there is at least one action and a handler exists to supply
    // icons and click intents; otherwise the whole container is hidden.
    if (actions != null && !actions.isEmpty() && actionHandler != null) {
      remoteViews.setViewVisibility(ConnectIds.actionsContainer, View.VISIBLE);

      int size = actions.size();

      // The first action fills slot one; a null or unsupported action leaves that slot as the
      // layout defines it.
      if (size >= 1) {
        NotificationAction action = actions.get(0);
        if (action != null) {
          if (actionHandler.isActionSupported(action.getType())) {
            @IdRes int id = ConnectIds.actionOneView;
            remoteViews.setViewVisibility(id, View.VISIBLE);
            remoteViews.setTextViewText(id, action.getLabel());
            remoteViews.setTextViewCompoundDrawables(id,
                    actionHandler.getIconResId(action.getType()), 0, 0, 0);
            remoteViews.setOnClickPendingIntent(id,
                    actionHandler.createClickIntent(action));
          }
        }
      } else {
        remoteViews.setViewVisibility(ConnectIds.actionOneView, View.GONE);
      }

      // The second action fills slot two, and actions beyond the second are not shown; e.g. three
      // parsed actions place only the first two.
      if (size >= 2) {
        NotificationAction action = actions.get(1);
        if (action != null) {
          if (actionHandler.isActionSupported(action.getType())) {
            @IdRes int id = ConnectIds.actionTwoView;
            remoteViews.setViewVisibility(id, View.VISIBLE);
            remoteViews.setTextViewText(id, action.getLabel());
            remoteViews.setTextViewCompoundDrawables(id,
                    actionHandler.getIconResId(action.getType()), 0, 0, 0);
            remoteViews.setOnClickPendingIntent(id,
                    actionHandler.createClickIntent(action));
          }
        }
      } else {
        remoteViews.setViewVisibility(ConnectIds.actionTwoView, View.GONE);
      }
    } else {
      remoteViews.setViewVisibility(ConnectIds.actionsContainer, View.GONE);
    }

  }
}
