/*
 * Helpers for rich push notifications: clearing the notifications and alarms of active template
 * campaigns, choosing a template layout by device manufacturer, building the content and cleared
 * intents, and checking whether a payload can be shown as a template. Each function stands alone
 * and reads configuration and the logger from the passed SdkInstance, so no call order is needed
 * and no state is kept here.
 */
package com.moengage.richnotification.internal

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.Spanned
import android.text.format.DateFormat
import androidx.core.text.HtmlCompat
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.remoteconfig.LibraryRemoteConfig
import com.moengage.core.internal.utils.deviceManufacturer
import com.moengage.core.internal.utils.getPendingIntent
import com.moengage.pushbase.internal.ErrorUtils
import com.moengage.pushbase.internal.MoEPushWorker
import com.moengage.pushbase.internal.PushHelper
import com.moengage.pushbase.internal.model.HashUtil
import com.moengage.pushbase.internal.model.NotificationMetaData
import com.moengage.pushbase.model.NotificationPayload
import com.moengage.richnotification.internal.models.NetworkSdk
import java.util.Calendar

private const val TAG = "RichPush_4.7.2_RichPushUtils"

/**
 * Any Throwable from clearing is caught and only logged at level 1, so a failure while clearing
 * never reaches the caller.
 */
internal fun clearNotificationsSafely(context: Context, sdkInstance: SdkInstance) {
    try {
        clearNotificationsAndCancelAlarms(context, sdkInstance)
    } catch (e: Throwable) {
        sdkInstance.logger.log(1, e) { "$TAG onLogout() : " }
    }
}

/**
 * Removes the notifications of all active template campaigns and cancels their alarms
 */
internal fun clearNotificationsAndCancelAlarms(context: Context, sdkInstance: SdkInstance) {

    val activeCampaignList = PushHelper.instance.getActiveTemplateCampaigns(context, sdkInstance)
    sdkInstance.logger.log {
        "$TAG clearNotificationsAndCancelAlarms() : active template campaigns: ${activeCampaignList.size}"
    }
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    for (notificationMeta in activeCampaignList) { // each meta is one notification
        // Each campaign's notification is cancelled by the id stored under "MOE_NOTIFICATION_ID",
        // and then its alarms are cancelled.
        val notificationId = notificationMeta.getInt("MOE_NOTIFICATION_ID")
        notificationManager.cancel(notificationId)
        InfoWindowState.cancelAlarms(context, notificationMeta, sdkInstance)
    }
}

/**
 * getApplicationInfo throws NameNotFoundException when the package is not found, and the function
 * passes that on to the caller.
 */
@Throws(PackageManager.NameNotFoundException::class)
internal fun getAppName(context: Context): String {
    val pm: PackageManager = context.packageManager
    val ai: ApplicationInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    val applicationName = pm.getApplicationLabel(ai) as String
    return applicationName
}

/**
 * Build.VERSION_CODES.S is API level 31.
 */
internal fun isAndroid12OrAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}

internal val currentTime: String
    get() {
        // The "hh:mm aaa" pattern gives a 12-hour time with an AM/PM marker, for example "09:05
        // PM".
        val formatter = DateFormat.format("hh:mm aaa", Calendar.getInstance().time)
        return formatter as String
    }

/**
 * The request code is a bitwise OR with 501, not an addition: id 2 gives 503, while ids 1 and 4
 * both give 501 because those bits are already set in 501. Different notifications can therefore
 * share a request code.
 */
internal fun setNotificationContentIntent(
    context: Context,
    metaData: NotificationMetaData,
    finalIntent: Intent
) {
    // request code is derived from the notification id
    val notificationContentIntent = getPendingIntent(
        context,
        metaData.notificationId or 501, finalIntent
    )
    metaData.notificationBuilder.q(notificationContentIntent)
}

/**
 * The returned intent targets MoEPushWorker and carries the full payload, template meta with both
 * indices set to -1, the notification id, and the cleared action, so the worker can tell which
 * notification was removed.
 */
internal fun buildNotificationClearedIntent(
    context: Context,
    metaData: NotificationMetaData,
    template: NetworkSdk
): Intent {
    val deleteIntent = Intent(context, MoEPushWorker::class.java)
    deleteIntent.putExtras(metaData.payload.payload)
    deleteIntent.putExtra(
        "moe_template_meta",
        ErrorUtils.templateMetaToString(HashUtil(template.templateName, -1, -1))
    )
    deleteIntent.putExtra("MOE_NOTIFICATION_ID", metaData.notificationId)
    deleteIntent.action = "ACTION_NOTIFICATION_CLEARED"
    return deleteIntent
}

/**
 * The big layout is used only when the uppercased device manufacturer is in the remote config's
 * expandableImageManufacturers list. An entry stored in lowercase never matches.
 */
internal fun getTemplateLayout(layoutSmall: Int, layoutBig: Int, sdkInstance: SdkInstance): Int {
    return if (isManufacturerListed(sdkInstance.remoteConfig)) {
        sdkInstance.logger.log {
            "$TAG getTemplateLayout() : Big layout selected"
        }
        layoutBig
    } else {
        sdkInstance.logger.log {
            "$TAG getTemplateLayout() : Big small selected"
        }
        layoutSmall
    }
}

internal fun isManufacturerListed(remoteConfig: LibraryRemoteConfig) =
    remoteConfig.pushConfig.expandableImageManufacturers.contains(
        deviceManufacturer().uppercase()
    )

/**
 * Compact mode separates block-level HTML elements with a single line break.
 */
internal fun fromHtml(string: String): Spanned {
    return HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * This uses the same manufacturer match as getTemplateLayout, but the list comes from
 * TrackRideDriverModel. A listed manufacturer gets smallLayout, and any other gets defaultLayout.
 */
internal fun getDecoratedStyleTemplateLayout(
    smallLayout: Int, defaultLayout: Int,
    sdkInstance: SdkInstance
): Int {
    return if (TrackRideDriverModel.getDecoratedSmallLayoutManufacturers()
            .contains(deviceManufacturer().uppercase())
    ) {
        sdkInstance.logger.log(
            message = { "$TAG getDecoratedStyleTemplateLayout(): Small layout selected" }
        )
        smallLayout
    } else {
        sdkInstance.logger.log(
            message = { "$TAG getDecoratedStyleTemplateLayout(): Default layout selected" }
        )
        defaultLayout
    }
}

internal fun isTemplateSupported(payload: NotificationPayload, sdkInstance: SdkInstance): Boolean {
    val responseData = ResponseData(sdkInstance.logger)
    // Because of short-circuiting, isValidPayload runs only when the payload is marked as rich
    // push.
    val isTemplateSupported = payload.addOnFeatures.isRichPush && responseData.isValidPayload(payload)

    sdkInstance.logger.log(
        message = {"$TAG isTemplateSupported() : Template Supported? $isTemplateSupported"}
    )

    return isTemplateSupported
}
