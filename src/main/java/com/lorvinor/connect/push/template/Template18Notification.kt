/*
 * Builds a push notification with custom collapsed and expanded layouts whose images come from the
 * "hurl" and "curl" entries of the extras map. Construction starts a background coroutine that
 * fetches each present URL with Glide, falls back to bundled images when a fetch throws, and then
 * passes this template to the listener on the main thread. createBuilder later reads whatever
 * bitmaps that coroutine stored. The collapsed view is always built, while the expanded view is
 * attached only when the "curl" image is available. The bitmaps and the listener are mutable
 * fields shared by the coroutine and createBuilder.
 */
package com.lorvinor.connect.push.template

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.lorvinor.connect.ConnectIds
import com.lorvinor.connect.ConnectResourceGroupThree
import com.lorvinor.connect.LayoutIds
import com.lorvinor.connect.push.interfaces.NotificationListener
import com.lorvinor.connect.utils.NotificationUtils
import com.lorvinor.customer.app.OLog
import com.lorvinor.resources.ResourceConstants
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Template18Notification(
    extra: Map<String, String>,
    context: Context?,
    callback: NotificationListener
) :
    NotificationTemplate(extra, context, WeakReference(callback)) {
    /**
     * Icon image for both layouts, taken from "hurl" or its fallback resource; createBuilder
     * decodes a default resource if it is still null.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * Large image from "curl"; while null, no expanded layout is attached to the notification.
     */
    private var expandedBitmap: Bitmap? = null
    private var hurlUrl: String? = null
    private var curlUrl: String? = null
    /**
     * Strong reference to the listener, set to null after the first onNotificationReady so this
     * class notifies it at most once.
     */
    private var callback: NotificationListener? = null

    init {
        this.hurlUrl = extra["hurl"]
        this.curlUrl = extra["curl"]
        this.callback = callback
        imageEnabled = true
        // Must come after the assignments above, because the launched coroutine reads hurlUrl,
        // curlUrl and callback.
        requestNotificationImage(context)
    }

    @SuppressLint("WrongConstant", "ResourceType")
    override fun createBuilder(intent: Intent): NotificationCompat.Builder {
        // Restricts the intent to this app's package before it is wrapped in an immutable
        // PendingIntent.
        intent.setPackage(context.packageName)
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, NotificationUtils.getImmutableFlag())
        // Covers a missing "hurl", a null context, or a fetch that returned nothing;
        // decodeResource can still return null.
        if (imageBitmap == null) imageBitmap =
            BitmapFactory.decodeResource(context?.getResources(), ResourceConstants.resourceId)
        var NOTIFICATION_LAYOUT_RESPONSIVE = RemoteViews(
            context?.getPackageName(),
            LayoutIds.notificationCollapsed
        )
        NOTIFICATION_LAYOUT_RESPONSIVE.setTextViewText(ConnectIds.notificationTitle, title)
        NOTIFICATION_LAYOUT_RESPONSIVE.setTextViewText(ConnectIds.notificationMessage, message)
        // The icon stays hidden unless a bitmap exists, so a null icon leaves no empty image slot.
        NOTIFICATION_LAYOUT_RESPONSIVE.setViewVisibility(ConnectIds.notificationIcon, View.GONE)
        if (imageBitmap != null) {
            NOTIFICATION_LAYOUT_RESPONSIVE.setViewVisibility(ConnectIds.notificationIcon, View.VISIBLE)
            NOTIFICATION_LAYOUT_RESPONSIVE.setImageViewBitmap(ConnectIds.notificationIcon, imageBitmap)
        }
        // With no "curl" image this is null, and setCustomBigContentView then gets null, leaving
        // only the collapsed view.
        val NOTIFICATION_LAYOUT_EXPANDABLE = if (expandedBitmap != null) RemoteViews(
            context?.getPackageName(),
            LayoutIds.notificationExpanded
        ) else null
        if (NOTIFICATION_LAYOUT_EXPANDABLE != null) {
            NOTIFICATION_LAYOUT_EXPANDABLE.setTextViewText(ConnectIds.notificationTitle, title)
            NOTIFICATION_LAYOUT_EXPANDABLE.setTextViewText(ConnectIds.notificationMessage, message)
            NOTIFICATION_LAYOUT_EXPANDABLE.setImageViewBitmap(ConnectIds.notificationBigImage, expandedBitmap)
            NOTIFICATION_LAYOUT_EXPANDABLE.setViewVisibility(ConnectIds.notificationIcon, View.GONE)
            if (imageBitmap != null) {
                NOTIFICATION_LAYOUT_EXPANDABLE.setViewVisibility(ConnectIds.notificationIcon, View.VISIBLE)
                NOTIFICATION_LAYOUT_EXPANDABLE.setImageViewBitmap(ConnectIds.notificationIcon, imageBitmap)
            }
        }
        // autoCancel false keeps the notification in place after a tap; DecoratedCustomViewStyle
        // adds system chrome around the custom views.
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, getChannelId())
                .setAutoCancel(false)
                .setSmallIcon(ConnectResourceGroupThree.firstResId)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(NOTIFICATION_LAYOUT_RESPONSIVE)
                .setCustomBigContentView(NOTIFICATION_LAYOUT_EXPANDABLE)
                .setTicker(title)
                .setCategory("msg")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentIntent(pendingIntent)
        return builder
    }

    /**
     * Blocks on future.get(), so it must run off the main thread. Any exception, such as a failed
     * download, makes it decode resourceId instead and log the error; the result can still be
     * null.
     */
    fun loadImage(
        context: Context?,
        future: FutureTarget<Bitmap>,
        resourceId: Int
    ): Bitmap? {
        var image: Bitmap?
        try {
            image = future.get()
        } catch (e: Exception) {
            image = BitmapFactory.decodeResource(context?.getResources(), resourceId)
            OLog.logException(e, "T18 Image Exception")
        }
        return image
    }

    // Loads both images off the main thread, then hands this template to the listener on the main thread.
    private fun requestNotificationImage(context: Context?) {
        // The icon and the big image are fetched one after the other on the IO dispatcher, so
        // readiness waits for both.
        GlobalScope.launch(Dispatchers.IO) {
            if (!hurlUrl.isNullOrEmpty()) {
                if (context != null) {
                    val bitmapFutureBottom = Glide.with(context).asBitmap().load(hurlUrl).submit()
                    imageBitmap = loadImage(context, bitmapFutureBottom, ResourceConstants.resourceId)
                }
            }
            if (!curlUrl.isNullOrEmpty()) {
                if (context != null) {
                    val bitmapFutureBottom = Glide.with(context).asBitmap().load(curlUrl).submit()
                    expandedBitmap =
                        loadImage(context, bitmapFutureBottom, ConnectResourceGroupThree.expandedPlaceholder)
                }
            }
            // The listener is called even when both URLs are missing or failed, so it always gets
            // a template that can be built.
            withContext(Dispatchers.Main) {
                callback?.let {
                    it.onNotificationReady(this@Template18Notification)
                    callback = null
                }
            }
        }
    }
}
