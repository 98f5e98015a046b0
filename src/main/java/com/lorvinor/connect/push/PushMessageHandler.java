/*
 * Turns a Connect push payload into a system notification and reports the outcome. handlePush
 * reads the numeric "ver" field. Version 1 builds a plain big-text notification straight from the
 * payload. Any other number goes through NotificationTemplateHandler validation and then
 * NotificationInfoFactory, which returns a NotificationTemplate and may call back later through
 * templateListener. Both paths report delivery to ConnectPushManager and send a status model.
 * Template notifications also schedule a TTL alarm when they have a TTL and log a shown event. A
 * payload's channel id is replaced by the configured default when a ChannelConfig is applied and
 * does not list that id.
 */
package com.lorvinor.connect.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lorvinor.connect.ConnectResourceGroupThree;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.push.template.NotificationInfoFactory;
import com.lorvinor.connect.push.template.NotificationTemplate;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.ConnectWrapper;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.model.PushStatusModel;
import com.lorvinor.resources.ResourceConstants;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PushMessageHandler {
    /**
     * The factory receives only a WeakReference to this listener, so this field is what keeps the
     * listener reachable while the handler lives.
     */
    private NotificationListener templateListener = new NotificationListener() {
        @Override
        public void onNotificationReady(NotificationTemplate template) {
            showTemplateNotification(template);
        }
    };
    private Context context;

    public PushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Handles version 1 payloads: "tl" and "msg" must both be non-empty, or the push is reported
     * invalid with "FIELDS MISSING" and nothing is shown.
     */
    private void showSimpleNotification(Map<String, String> data) {

        String title = data.get("tl");
        String msg = data.get("msg");
        String requestID = data.get("rId");
        String target = data.get("tgt");
        String b_id = data.get("bId");
        String dl = data.get("dl");
        String channelId = data.get("cId");
        if (!Utils.isStringNotEmpty(title) || !Utils.isStringNotEmpty(msg)) {
            reportPushStatus(false, "FIELDS MISSING", requestID, data.toString());
            return;
        }
        Intent ext_intent;

        // With a "dl" value, the tap intent is a bare intent carrying that URI; otherwise it is
        // the app's launch intent.
        if (Utils.isStringNotEmpty(dl)) {
            ext_intent = new Intent();
            ext_intent.setData(Uri.parse(dl));
        } else {
            ext_intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // The opened screen receives these extras; "rId" arrives as "requestId" and "bId" as
        // "PUSH_BOOKING_ID", and either may be null.
        ext_intent.putExtra("PUSH_MESSAGE", true);
        ext_intent.putExtra("PUSH_BOOKING_ID", b_id);
        ext_intent.putExtra("requestId", requestID);
        ext_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The delete intent comes from the registered PushActionHandler; with none registered,
        // dismissing the notification fires nothing.
        PushActionHandler handler = ConnectPushManager.getInstance().getPushListener();
        buildAndShowNotification(title, msg, channelId, ext_intent,
                handler != null ? handler.createPendingIntent(context, requestID, b_id, null) : null);
        // Delivery and a valid status are reported after the post is attempted; a
        // SecurityException during the post is logged and these reports still go out.
        ConnectPushManager.getInstance().trackDelivered(requestID, "connect");
        reportPushStatus(true, null, requestID, null);
    }

    /**
     * Catches and logs only SecurityException, so a denied post does not stop the reporting that
     * follows it.
     */
    private void notifySafely(NotificationManager manager, int notificationId, Notification notification) {
        try {
            manager.notify(notificationId, notification);
        } catch (SecurityException exc) {
            OLog.warn(exc, "SecurityException");
        }
    }

    /**
     * Scheduling TTL Alarm
     *
     * @param alarmTime      seconds from now at which the alarm fires
     * @param notificationId id of the notification the alarm refers to
     */
    private void scheduleTtlAlarm(long alarmTime, int notificationId) {
        // Adds the TTL, in seconds, to the wall-clock time: a TTL of 60 fires about 60000 ms from
        // now. The notification id is also the PendingIntent request code, so alarms for different
        // ids stay separate, and a new alarm for the same id replaces the earlier one.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TTLBroadcastReceiver.class);
        intent.putExtra("nId", notificationId);
        int flags = NotificationUtils.getImmutableFlag();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
                intent, flags);
        // RTC alarms do not wake the device; a due alarm is delivered when the device next wakes.
        alarmManager.set(AlarmManager.RTC,
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(alarmTime),
                pendingIntent);
    }

    /**
     * Called directly by handlePush and also from templateListener; posts the notification under
     * the template's own id.
     */
    private void showTemplateNotification(NotificationTemplate notificationTemplate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifySafely(manager, notificationTemplate.getNotificationId(), notificationTemplate.build());
        // A TTL of zero or less sets no alarm.
        if (notificationTemplate.getTtl() > 0) {
            scheduleTtlAlarm(notificationTemplate.getTtl(), notificationTemplate.getNotificationId());
        }
        //Reporting notification status
        reportNotificationShown(notificationTemplate, manager);
    }

    /**
     * Notify id is always 1, so a new simple push replaces the previous one in the tray. Content
     * request code 0 with FLAG_UPDATE_CURRENT lets a matching existing PendingIntent take the new
     * extras.
     */
    private void buildAndShowNotification(String title, String message, String channelId,
                                          Intent intent, PendingIntent deleteIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                NotificationUtils.flags.getImmutableFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ResourceConstants.resourceId);
        ChannelConfig channelConfig = ConnectPushManager.getInstance().getChannelConfig();
        if (channelConfig != null) {
            // A null or unlisted channel id is swapped for the default. With no ChannelConfig
            // applied, the payload's "cId" is used as is, including null.
            if (channelId == null || !channelConfig.containsChannelId(channelId)) {
                /**
                 * Use the default channel id if the given channelId is not configured.
                 */
                channelId = channelConfig.getDefaultChannelId();
            }
        }
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(false)
                .setSmallIcon(ConnectResourceGroupThree.thirdResId)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(2)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent)
                .build();
        // These assignments run after build() and overwrite the builder's defaults and flags, so
        // FLAG_AUTO_CANCEL applies despite setAutoCancel(false).
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.ledARGB = 0xFFFFFF00;
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notifySafely(manager, 1, notification);
    }

    /**
     * Static, so it needs no handler instance. valid is always sent; reason is sent only for an
     * invalid status, and rx_id and data only when non-empty. Every report carries
     * NOTIFICATION_DELIVERED, whether valid or not.
     */
    public static void reportPushStatus(boolean valid, String reason, String requestId, String data) {
        HashMap<String, String> statusInfo = new HashMap<>();
        statusInfo.put("valid", String.valueOf(valid));
        if (!valid && Utils.isStringNotEmpty(reason)) {
            statusInfo.put("reason", reason);
        }
        if (Utils.isStringNotEmpty(requestId)) {
            statusInfo.put("rx_id", requestId);
        }
        if (Utils.isStringNotEmpty(data)) {
            statusInfo.put("data", data);
        }
        PushStatusModel statusModel = new PushStatusModel.Builder()
                .status(PushStatusModel.NotificationStatus.NOTIFICATION_DELIVERED)
                .statusInfo(statusInfo)
                .build();
        ConnectPushManager.getInstance().notifyPushStatus(statusModel);

    }

    private void reportNotificationShown(NotificationTemplate notificationTemplate, NotificationManager manager) {

        Map<String, String> data = new HashMap<>();
        data.put("template_id", notificationTemplate.getTemplateId());
        data.put("rx_id", notificationTemplate.getRequestId());
        // Records whether the app's notifications are enabled when this runs, next to the template
        // and request ids.
        data.put("is_notification_enabled", String.valueOf(manager.areNotificationsEnabled()));
        ConnectWrapper.trackEvent(PushStatusModel.NotificationStatus.NOTIFICATION_SHOWN.getValue(), data);
    }

    /**
     * Entry point from the messaging service. A "ver" that is missing, empty or not all digits is
     * reported as "VERSION INVALID" and dropped. "1" takes the simple path, and every other
     * number, such as "2", takes the template path.
     */
    public void handlePush(Map<String, String> payload) {
        String version = payload.get("ver");
        OLog.debug("Connect Version " + version);
        OLog.info("Connect Received: " + payload.toString());

        // isDigitsOnly keeps signs and letters away from parseInt; a digit string beyond int range
        // still makes parseInt throw NumberFormatException.
        if (!Utils.isStringNotEmpty(version) || !TextUtils.isDigitsOnly(version)) {
            reportPushStatus(false, "VERSION INVALID", payload.get("rId"), payload.toString());
            return;
        }

        int ver = Integer.parseInt(version);
        switch (ver) {
            case 1:
                showSimpleNotification(payload);
                break;
            default:
                // Validation picks the template from "tver", not "ver";
                // NotificationTemplateHandler has already reported a failed validation, so nothing
                // more is sent here.
                if (NotificationTemplateHandler.validateParams(payload.get("tver"), payload)) {
                    NotificationTemplate notificationTemplate = NotificationInfoFactory.create(payload, context, new WeakReference<>(templateListener));
                    // Delivery and a valid status are reported as soon as the template exists,
                    // before anything is shown.
                    ConnectPushManager.getInstance().trackDelivered(notificationTemplate.getRequestId(), "connect");
                    reportPushStatus(true, null, notificationTemplate.getRequestId(), payload.toString());
                    // Templates that are already shown or have images enabled are not posted here;
                    // the only other posting path in this class is templateListener.
                    if (!notificationTemplate.isShown() && !notificationTemplate.isImageEnabled()) {
                        showTemplateNotification(notificationTemplate);

                    }
                }
        }
    }
}
