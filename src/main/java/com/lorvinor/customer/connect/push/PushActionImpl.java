/*
 * Supplies the push library with the app's side of a notification: the icon for each action
 * button, the pending intents for dismiss and for button taps, the intent opened by the
 * notification body, and the routing of library events. isActionSupported is true exactly for the
 * keys of the icon map. The dismiss and tap pending intents both target ThirdPartyIntentActivity
 * with the extras that ConnectNotificationActionReceiver reads. Each uses a request code hashed
 * from an id plus the action, so different notifications and buttons get distinct PendingIntents.
 */
package com.lorvinor.customer.connect.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.push.template.NotificationAction;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.DeeplinkActivity;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.ui.ThirdPartyIntentActivity;

public class PushActionImpl implements PushActionHandler {
    /**
     * Public and mutable, so adding a key here also makes that action supported.
     */
    public static final Map<String, Integer> actionIcons = new HashMap<>();

    static {
        actionIcons.put("share", R.drawable.ic_share_white_18dp);
        actionIcons.put("call", R.drawable.ic_call_white_18dp);
        actionIcons.put("rate", R.drawable.ic_rate_review_white_18dp);
        actionIcons.put("sos", R.drawable.ic_sos_white_18dp);
        actionIcons.put("map", R.drawable.ic_location_white_18dp);
        actionIcons.put("quick_book", R.drawable.ic_quick_book_white_18dp);
    }

    @Override
    public int getIconResId(String action) {
        // An unknown action gives -1 instead of null, so the int return never unboxes null.
        return actionIcons.get(action) != null ? actionIcons.get(action) : -1;
    }

    @Override
    public boolean isActionSupported(String action) {
        return actionIcons.containsKey(action);
    }

    @Override
    public PendingIntent createPendingIntent(Context context, String requestId, String pushId, String appData) {
        Intent intent = new Intent(context, ThirdPartyIntentActivity.class);
        // Pins the intent to this app's package as well as naming the activity class.
        intent.setPackage(context.getPackageName());
        intent.putExtra("text", "dismiss");
        intent.putExtra("booking_id", pushId);
        intent.putExtra("requestId", requestId);
        intent.putExtra("PUSH_APP_DATA", appData);
        // An immutable PendingIntent keeps its extras from being altered by whoever fires it.
        int flag = NotificationUtils.flags.getImmutableFlag();
        // For example, push id "p1" hashes "p1dismiss", so each push gets its own dismiss
        // PendingIntent instead of overwriting another push's extras.
        return PendingIntent.getActivity(context, (pushId + "dismiss").hashCode(), intent, flag);
    }

    @Override
    public PendingIntent createClickIntent(NotificationAction aNotificationAction) {
        Intent intent = new Intent(aNotificationAction.context, ThirdPartyIntentActivity.class);
        intent.putExtra("is_auto_cancel", aNotificationAction.autoCancel);
        intent.putExtra("notification_id", aNotificationAction.notificationId);
        intent.putExtra("text", aNotificationAction.type);
        intent.putExtra("label", aNotificationAction.label);
        intent.putExtra("data", aNotificationAction.data);
        intent.putExtra("booking_id", aNotificationAction.bookingId);
        intent.putExtra("PUSH_APP_DATA", aNotificationAction.appData);
        intent.putExtra("requestId", aNotificationAction.requestId);
        int immutableFlag = NotificationUtils.flags.getImmutableFlag();
        // The booking id plus the action type keeps two buttons of one notification apart; a null
        // booking id adds the text "null" to the hashed string.
        return PendingIntent.getActivity(aNotificationAction.context, (aNotificationAction.bookingId
                + aNotificationAction.type).hashCode(), intent, immutableFlag);
    }

    @Override
    public Intent createIntent(Context context, String deeplink, String appData) {
        // Every call is tracked, including calls with an empty deeplink.
        trackDeeplink(deeplink, appData);
        // An empty or missing deeplink opens the launch intent, which carries no PUSH_APP_DATA.
        if (Utils.isStringNotEmpty(deeplink)) {
            Uri uri = Uri.parse(deeplink);
            Intent intent = new Intent(context, DeeplinkActivity.class);
            intent.putExtra("PUSH_APP_DATA", appData);
            intent.setData(uri);
            return intent;
        } else {
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, String> eventData) {
        // PushEventRouter acts only on a few event names and ignores the rest.
        PushEventRouter.dispatch(context, eventName, eventData);
    }

    private void trackDeeplink(String deeplink, String appData) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("deeplink", deeplink);
        data.put("aapdata", appData);
        Analytics.trackEvent("push_content_intent", data);
    }
}
