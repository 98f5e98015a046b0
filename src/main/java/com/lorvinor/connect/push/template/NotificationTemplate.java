/*
 * Base push template. The constructor turns the raw payload map into title, message, ids, flags,
 * priority, TTL, channel and a numbered list of actions. build() creates a NotificationCompat
 * builder around a deep-link or launch content intent, then applies sound, light, auto-cancel and
 * priority settings to the built Notification. Subclasses override createBuilder, build or layout
 * hooks and reuse circleCrop, getChannelId and applyDefaults. The push manager singleton supplies
 * the optional action handler and channel configuration; without them, the code falls back to a
 * launch intent, no delete intent, or an empty channel id.
 */
package com.lorvinor.connect.push.template;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.ConnectResourceGroupOne;
import com.lorvinor.connect.ConnectResourceGroupThree;
import com.lorvinor.connect.push.ChannelConfig;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.ConnectWrapper;
import com.lorvinor.networkinterface.model.PushStatusModel;
import com.lorvinor.resources.ResourceConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class NotificationTemplate {

  /**
   * Raw channel id from "cId"; getChannelId uses it only when the channel configuration knows it.
   */
  final protected String channelId;
  protected Context context;
  String templateId;
  protected String title;
  protected String message;
  protected String target;
  protected String deepLink;
  protected String bookingId;
  protected String requestId;
  protected boolean shown;
  protected String appData;
  protected int priority;
  protected boolean autoCancel;
  /**
   * TTL from "ttl", kept as a long and exposed through getTtl; it stays 0 when the key is absent.
   */
  protected long ttl;
  protected boolean soundEnabled;
  protected boolean lightsEnabled;
  private String soundName;
  protected ArrayList<NotificationAction> actions;
  /**
   * Held weakly so that a pending image download does not keep the listener alive.
   */
  protected WeakReference<NotificationListener> listener;
  /**
   * Set by image-based subclasses and read through isImageEnabled.
   */
  boolean imageEnabled;

  public NotificationTemplate(final Map<String, String> pushRx, final Context context, WeakReference<NotificationListener> notificationListener) {
    templateId = pushRx.get("tver");
    title = pushRx.get("tl");
    message = pushRx.get("msg");
    requestId = pushRx.get("rId");
    target = pushRx.get("tgt");
    bookingId = pushRx.get("bId");
    deepLink = pushRx.get("dl");
    shown = false;

    String sound = pushRx.get("sound");
    if (!TextUtils.isEmpty(sound)) {
      // Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" or "1"
      // gives false; a missing key also leaves false.
      soundEnabled = Boolean.parseBoolean(sound);
    }

    String lights = pushRx.get("lt");
    if (!TextUtils.isEmpty(lights)) {
      lightsEnabled = Boolean.parseBoolean(lights);
    }

    String ac = pushRx.get("ac");
    if (!TextUtils.isEmpty(ac)) {
      autoCancel = Boolean.parseBoolean(ac);
    }

    String priorityStr = pushRx.get("p");
    if (!TextUtils.isEmpty(priorityStr)) {
      try {
        // The value is parsed as a double and truncated, e.g. "1.9" becomes 1 and "-2" stays -2;
        // non-numeric text leaves priority at 0.
        priority = (int) Double.parseDouble(priorityStr);
      } catch (NumberFormatException ignored) {
      }
    }

    String ttl = pushRx.get("ttl");
    if (!TextUtils.isEmpty(ttl)) {
      this.ttl = Long.parseLong(ttl);
    }

    channelId = pushRx.get("cId");
    soundName = pushRx.get("n_s");
    this.context = context;
    this.listener = notificationListener;

    this.actions = new ArrayList<>();
    // Actions use numbered keys starting at 1 and stop at the first empty type; e.g. actt1 and
    // actt3 without actt2 yield one action. Each action captures the bookingId-based notification
    // id and the appData value current at this point.
    for (int i = 1; Utils.isStringNotEmpty(pushRx.get("actt" + i)); i++) {
      actions.add(new NotificationAction(context,
          pushRx.get("actt" + i),
          pushRx.get("actl" + i),
          pushRx.get("actd" + i),
          bookingId, autoCancel, getNotificationId(), requestId, appData));
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void applyPriority(Notification notification) {
    // Maps the payload number to the platform constants (2 max, 1 high, -1 low, -2 min); any other
    // value, such as 3, falls back to default. High and max reuse the collapsed view as the
    // heads-up view.
    switch (priority) {
      case Notification.PRIORITY_HIGH:
        notification.priority = Notification.PRIORITY_HIGH;
        notification.headsUpContentView = notification.contentView;
        break;

      case Notification.PRIORITY_MAX:
        notification.priority = Notification.PRIORITY_MAX;
        notification.headsUpContentView = notification.contentView;
        break;

      case Notification.PRIORITY_LOW:
        notification.priority = Notification.PRIORITY_LOW;
        break;

      case Notification.PRIORITY_MIN:
        notification.priority = Notification.PRIORITY_MIN;
        break;

      default:
        notification.priority = Notification.PRIORITY_DEFAULT;
        break;
    }
  }

  @NonNull
  protected NotificationCompat.Builder createBuilder(final Intent intent) {
    int flag = NotificationUtils.flags.getImmutableFlag();
    // The modulo keeps the current millisecond time inside int range, so the request code changes
    // between builds made at different times.
    int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flag);
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);
    PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
    // The delete intent is null when no handler is registered.
    return new NotificationCompat.Builder(context, getChannelId())
        .setAutoCancel(false)
        .setSmallIcon(ConnectResourceGroupThree.thirdResId)
        .setLargeIcon(bitmap)
        .setContentTitle(title)
        .setTicker(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setCategory("msg")
        .setPriority(1)
        .setContentText(message)
        .setContentIntent(pendingIntent)
        .setColor(ContextCompat.getColor(context, ConnectResourceGroupOne.secondResId))
        .setDeleteIntent(handler != null ? handler.createPendingIntent(context, requestId, bookingId, appData) : null);
  }

  @NonNull
  public String getChannelId() {
    ChannelConfig config = ConnectPushManager.getInstance().getChannelConfig();
    if (config != null) {
      // With a configuration present, an unknown or null channel id falls back to the configured
      // default, e.g. "promo" not in the configuration gives the default id.
      return (channelId != null && config.containsChannelId(channelId)) ?
          channelId : config.getDefaultChannelId();
    }

    // Without a channel configuration, the builder receives an empty channel id.
    return "";
  }

  /**
   * Returns a new square bitmap and recycles src, so callers must use only the returned bitmap.
   */
  protected Bitmap circleCrop(Bitmap src) {
    // The side is the shorter edge, e.g. a 300x200 source gives a 200x200 output.
    int width = Math.min(src.getWidth(), src.getHeight());
    Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    // Only the opacity of this paint matters, because it draws the mask that SRC_IN keeps source
    // pixels inside.
    @ColorInt final int color = 0xffff0000;
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, width, width + 4);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);


    Paint linePaint = new Paint();
    linePaint.setColor(context.getResources().getColor(com.lorvinor.connect.ConnectResourceGroupOne.firstResId));
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStrokeWidth(4);

    // First the filled circle is drawn as a mask, then SRC_IN keeps only the bitmap pixels inside
    // it, then an outline ring is drawn. With a 4px stroke the ring radius is width/2 - 1, e.g.
    // centre 100 and radius 99 for a width of 200.
    canvas.drawCircle(width / 2, width / 2, width / 2, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(src, rect, rect, paint);
    canvas.drawCircle(width / 2, width / 2, (width / 2) - (linePaint.getStrokeWidth() / 4), linePaint);

    // Free up the bitmap
    src.recycle();

    return output;
  }

  @NonNull
  protected Intent createContentIntent() {
    // Without a push listener the app's launch intent is used. The extras below carry appData,
    // booking id and request id to the opened screen.
    PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
    Intent intent = handler != null ? handler.createIntent(context, deepLink, appData)
        : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Log.v("log_tag", "app data: getContentIntent:" + appData);
    intent.putExtra("PUSH_APP_DATA", appData);
    intent.putExtra("PUSH_MESSAGE", true);
    intent.putExtra("PUSH_BOOKING_ID", bookingId);
    intent.putExtra("requestId", requestId);
    return intent;
  }

  public Notification build() {
    // The base build adds no custom layout, only the compat builder output plus defaults.
    NotificationCompat.Builder builder = this.createBuilder(createContentIntent());
    Notification notification = builder.build();
    applyDefaults(notification);
    return notification;
  }

  public int getNotificationId() {
    // An empty or missing bookingId gives id 1; otherwise the id is the string hash, so pushes for
    // the same booking share an id.
    return TextUtils.isEmpty(bookingId) ? 1 : bookingId.hashCode();
  }

  public String getRequestId() {
    // A null request id is reported as "dummy" rather than null.
    return requestId == null ? "dummy" : requestId;
  }

  public String getTemplateId() {
    return templateId == null ? "t1" : templateId;
  }

  public long getTtl() {
    return ttl;
  }

  public boolean isShown() {
    return shown;
  }

  protected Notification applyDefaults(final Notification n) {
    if (soundEnabled) {
      int soundId = 0;
      // The sound name is looked up as a raw resource of this app; getIdentifier returns 0 when no
      // such resource exists.
      if (Utils.isStringNotEmpty(soundName)) {
        soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
      }

      if (soundId == 0) {
        // This assignment replaces any other default flags rather than adding to them.
        n.defaults = Notification.DEFAULT_SOUND;
      } else {
        // A found resource is played by its android.resource URI built from the package name and
        // resource id.
        n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
      }
    }

    if (autoCancel) {
      n.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    if (lightsEnabled) {
      n.flags |= Notification.FLAG_SHOW_LIGHTS;
      // When lights are enabled, the LED is set to yellow, 200 ms on and 1000 ms off.
      n.ledARGB = Color.YELLOW;
      n.ledOnMS = 200;
      n.ledOffMS = 1000;
    }

    // Priority is applied last because high and max copy contentView, which must already be set on
    // the built notification.
    applyPriority(n);

    return n;
  }

  public boolean isImageEnabled() {
    return imageEnabled;
  }

  public void reportFailure(String error) {
    // The failure event carries the reason, the template id and the request id; template id and
    // request id may be null here, unlike in their getters.
    HashMap<String, String> attrs = new HashMap<>();
    attrs.put("reason", error);
    attrs.put("template_id", templateId);
    attrs.put("rx_id", requestId);
    ConnectWrapper.trackEvent(PushStatusModel.NotificationStatus.NOTIFICATION_FAILED.getValue(), attrs);
  }
}
