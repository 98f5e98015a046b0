/*
 * Builds a table of named connect and communication-hub endpoints once, at class load, by
 * appending each path to BuildConfiguration.apiBaseUrl. getUrls returns the live map itself, so
 * every caller shares it and can change it.
 */
package com.lorvinor.customer.connect;

import com.lorvinor.customer.config.BuildConfiguration;

import java.util.HashMap;

public class ConnectUrls {

    private static final HashMap<String, String> urls = new HashMap<>();

    static {
        String host = BuildConfiguration.apiBaseUrl;
        // Paths are joined to the base without a separator: a base ending in "/" plus
        // "events/v1/insert" gives a single well-formed URL.
        urls.put("connect_event_url", host + "events/v1/insert");
        urls.put("connect_in_app_ack", host + "olaconnect/v3/feedback");
        urls.put("connect_in_app_rules", host + "olaconnect/olacast/inapp/get_template/default");
        urls.put("connect_push_ack", host + "marketing/v2/feedback/push");
        urls.put("connect_push_registration", host + "v3/user/update_registration");
        urls.put("communication_hub_fetch", host + "olaconnect/olacast/inbox/get_notifications/consumerapp");
        urls.put("communication_hub_feedback", host + "olaconnect/v3/feedback");
        urls.put("communication_hub_unset", host + "olaconnect/unset/card");
        urls.put("connect_medium_priority_event_url", host + "events/v3/insert");
    }

    public static HashMap<String, String> getUrls() {
        return urls;
    }
}
