/*
 * Holds package-private ids for the notification channels and channel groups that
 * PushChannelHelper builds; channel ids and group ids are separate namespaces, so "updates" can
 * appear in both without clashing.
 */
package com.lorvinor.customer.connect.push;

public final class PushConstants {

    static final String RIDE_CHANNEL_ID = "updates";
    static final String PROMOTION_CHANNEL_ID = "discounts";
    static final String PROMOTION_CHANNEL_ID_DEALS = "deals";
    static final String NEWS_CHANNEL_ID = "news";
    static final String PICKUP_CHANNEL_ID = "pickup";
    static final String FALLBACK_DEFAULT_CHANNEL = "uncategorized";

    static final String RIDE_CHANNEL_GROUP = "updates";
    static final String PROMOTIONS_CHANNEL_GROUP = "promotions";
}
