/*
 * Support routing reply: an action, its type from action_type, and a string map of attributes.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SupportDirectionResponse {
    public String action;

    @SerializedName("action_type")
    public String actionType;

    public HashMap<String, String> attr;
}
