/*
 * Registers notification channels and channel groups with the system NotificationManager and keeps
 * the set of configured channel ids plus a fallback id. A caller fills a Builder with a context,
 * the channel list, a matching id set, a default id and optional groups. build() checks the
 * required fields, creates any groups before the channels, and then returns a config whose setters
 * are package-private. PushMessageHandler uses containsChannelId to decide whether a payload's
 * channel id can be used, and falls back to getDefaultChannelId when it cannot.
 */
package com.lorvinor.connect.push;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * Holds the {@code channelIds} and {@code defaultChannelId} set through {@link Builder}.
 * </p>
 */
public class ChannelConfig {
	/**
	 * The builder's set is stored as passed, so later changes the caller makes to that set show up
	 * in containsChannelId.
	 */
	private Set<String> channelIds;
	private String defaultChannelId;

	/**
	 * Private, so instances can only come from Builder.build().
	 */
	private ChannelConfig() {
	}

	/**
	 * @param defaultChannelId channel used when a push carries no configured channel id.
	 */
	void setDefaultChannelId(String defaultChannelId) {
		this.defaultChannelId = defaultChannelId;
	}

	/**
	 * @param channelIds ids of the configured notification channels.
	 */
	void setChannelIds(Set<String> channelIds) {
		this.channelIds = channelIds;
	}

	public String getDefaultChannelId() {
		return defaultChannelId;
	}

	/**
	 * build() rejects a null id set, so on a built config this lookup never runs against a null
	 * field.
	 */
	public boolean containsChannelId(String channelId) {
		return channelIds.contains(channelId);
	}

	public static class Builder {
		Context context;
		String defaultChannelId;
		Set<String> channelIds;
		List<NotificationChannel> channels;
		List<NotificationChannelGroup> channelGroups;

		@NonNull
		private static <T> void checkNotNull(T reference, String name) {
			if (reference == null) {
				throw new NullPointerException(name + " cannot be null.");
			}
		}

		/**
		 * Rejects a missing context, default id, id set or channel list; channelGroups is optional
		 * and is not checked.
		 */
		private void validateFields() {
			checkNotNull(context, "context");
			checkNotNull(defaultChannelId, "defaultChannelId");
			checkNotNull(channelIds, "channelIdSet");
			checkNotNull(channels, "channelList");
			// Only the counts are compared: two channels and two ids pass whatever the ids are,
			// while three channels and two ids throw here.
			if (channels.size() != channelIds.size()) {
				throw new NullPointerException("channelList and channelIdSet have different sizes.");
			}
		}

		/**
		 * Creates the channel groups and channels, then returns the resulting config.
		 */
		public ChannelConfig build() {
			// Validation runs first, so a bad builder throws before any channel is created on the
			// device.
			validateFields();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// If the system service is unavailable, no channels are created but a config is still
			// returned.
			if (notificationManager != null) {
				// Groups are created first, before the channels that may name them.
				if (channelGroups != null) {
					notificationManager.createNotificationChannelGroups(channelGroups);
				}
				notificationManager.createNotificationChannels(channels);
			}
			ChannelConfig channelConfig = new ChannelConfig();
			channelConfig.setDefaultChannelId(defaultChannelId);
			channelConfig.setChannelIds(channelIds);
			return channelConfig;
		}

		public Builder channelGroups(List<NotificationChannelGroup> channelGroups) {
			this.channelGroups = channelGroups;
			return this;
		}

		public Builder channelIds(Set<String> channelIds) {
			this.channelIds = channelIds;
			return this;
		}

		public Builder channels(List<NotificationChannel> channels) {
			this.channels = channels;
			return this;
		}

		/**
		 * Stores the application context of the argument; a null argument throws
		 * NullPointerException here rather than in build().
		 */
		public Builder context(Context context) {
			this.context = context.getApplicationContext();
			return this;
		}

		public Builder defaultChannelId(String defaultChannelId) {
			this.defaultChannelId = defaultChannelId;
			return this;
		}

	}
}
