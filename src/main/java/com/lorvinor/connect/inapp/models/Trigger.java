/*
 * Gson model of a rule's event_rules JSON; a null attributes list skips the rule, while an empty
 * one matches.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Trigger {

    @SerializedName("attributes")
    private List<Attribute> attributes;
    private String event;

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public String getEvent() {
        return event;
    }
}
