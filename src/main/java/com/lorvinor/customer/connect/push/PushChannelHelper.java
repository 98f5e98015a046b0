/*
 * Describes the app's notification channels and channel groups and hands them to the push library
 * as a ChannelConfig builder, with "uncategorized" as the default channel. Six channels are built
 * at high importance, with vibration, badges, public lock-screen visibility and no Do Not Disturb
 * bypass. Four of them sit in the two groups and two have no group. Only the pickup channel gets a
 * custom sound. All resources are read through OlaApp.appContext, which must be set before
 * getConfigBuilder runs, and the channel classes need API level 26.
 */
package com.lorvinor.customer.connect.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.lorvinor.connect.push.ChannelConfig;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PushChannelHelper {

    @NonNull
    private static NotificationChannel createChannel(@NonNull final String channelId, int name, final String groupName,
                                                     int soundResId) {
        // Names are passed as string resource ids and resolved here, so they follow the device
        // locale at the time of the call.
        Resources res = OlaApp.appContext.getResources();

        NotificationChannel mChannel = new NotificationChannel(channelId, res.getString(name),
                NotificationManager.IMPORTANCE_HIGH);
        // Configure the notification channel.
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setBypassDnd(false);
        mChannel.setShowBadge(true);
        // A null group leaves the channel ungrouped, as for the news and fallback channels.
        if (groupName != null) {
            mChannel.setGroup(groupName);
        }

        //Setting custom sound in  notification channel
        if (soundResId != -1) {
            // -1 keeps the system default sound; any other value is a raw resource id that is
            // turned into a resource URI.
            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            // The usage tags the sound as a notification event, which the system uses for routing
            // and volume.
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN);
            AudioAttributes audioAttributes = audioAttributesBuilder.build();

            Uri resSoundUri = Uri.parse("android.resource://" + OlaApp.appContext.getPackageName() + "/" + soundResId);
            mChannel.setSound(resSoundUri, audioAttributes);
        }

        return mChannel;
    }

    private static List<NotificationChannelGroup> createChannelGroups() {
        List<NotificationChannelGroup> list = new ArrayList<>();
        // The hook is empty, so calling it before each group does not change the list.
        ChannelInitializer.init();
        // Channels name their group by id, so these group ids must match the ones passed to
        // createChannel.
        list.add(ChannelGroupFactory.createGroup(PushConstants.RIDE_CHANNEL_GROUP, OlaApp.appContext.getString(R.string.notification_channel_group_update_name)));
        ChannelInitializer.init();
        list.add(ChannelGroupFactory.createGroup(PushConstants.PROMOTIONS_CHANNEL_GROUP, OlaApp.appContext.getString(R.string.notification_channel_group_promotions_name)));
        return list;
    }

    private static Set<String> getChannelIds() {
        // Lists the same six ids that createChannels builds.
        Set<String> ids = new ArraySet<>();
        ids.add(PushConstants.RIDE_CHANNEL_ID);
        ids.add(PushConstants.PICKUP_CHANNEL_ID);
        ids.add(PushConstants.PROMOTION_CHANNEL_ID);
        ids.add(PushConstants.PROMOTION_CHANNEL_ID_DEALS);
        ids.add(PushConstants.NEWS_CHANNEL_ID);
        ids.add(PushConstants.FALLBACK_DEFAULT_CHANNEL);
        return ids;
    }

    private static List<NotificationChannel> createChannels() {
        List<NotificationChannel> list = new ArrayList<>();
        list.add(createChannel(PushConstants.RIDE_CHANNEL_ID, R.string.notification_channel_update_name,
                PushConstants.RIDE_CHANNEL_GROUP, -1));
        // The app cannot change a channel's sound once the channel exists, so a change to this
        // sound reaches only installs that create the channel fresh.
        list.add(createChannel(PushConstants.PICKUP_CHANNEL_ID, R.string.notification_channel_pickup_name,
                PushConstants.RIDE_CHANNEL_GROUP, R.raw.unlockdoor));
        list.add(createChannel(PushConstants.PROMOTION_CHANNEL_ID, R.string.notification_channel_discount_name,
                PushConstants.PROMOTIONS_CHANNEL_GROUP, -1));
        list.add(createChannel(PushConstants.PROMOTION_CHANNEL_ID_DEALS, R.string.notification_channel_deals_name,
                PushConstants.PROMOTIONS_CHANNEL_GROUP, -1));
        list.add(createChannel(PushConstants.NEWS_CHANNEL_ID, R.string.notification_channel_news_name,
                null, -1));
        list.add(createChannel(PushConstants.FALLBACK_DEFAULT_CHANNEL, R.string.notification_channel_uncategorized_name,
                null, -1));
        return list;
    }

    public static ChannelConfig.Builder getConfigBuilder() {
        // Each call builds fresh group and channel objects.
        return new ChannelConfig.Builder()
                .context(OlaApp.appContext)
                .defaultChannelId(PushConstants.FALLBACK_DEFAULT_CHANNEL)
                .channelIds(getChannelIds())
                .channelGroups(createChannelGroups())
                .channels(createChannels());
    }
}
