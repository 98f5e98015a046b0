package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The notification of a confirmed booking that the track screen shows on opening: its title,
 * message and action.
 */
public class NotificationInfo {

    @SerializedName("notification_title")
    public String notificationTitle;

    @SerializedName("notification_message")
    public String notificationMessage;

    @SerializedName("notification_action_name")
    public String notificationActionName;
}
