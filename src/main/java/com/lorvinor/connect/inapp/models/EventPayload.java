/*
 * Holds an event name and its attribute map; findMatchingCampaignId matches the name against
 * event_name and checks each rule key in the map.
 */
package com.lorvinor.connect.inapp.models;

import java.util.Map;

public class EventPayload {

    private Map<String, String> attributes;
    private String event;

    public EventPayload(String event, Map<String, String> attributes) {
        this.event = event;
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getEvent() {
        return event;
    }
}
