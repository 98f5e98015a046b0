// Stand-in for BranchEvent of the Branch attribution SDK: a named event with custom properties.
// Events go to the Branch servers, which the JVM host cannot reach: logEvent builds the event's
// JSON and answers false (not queued).
package io.branch.referral.util;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BranchEvent {

    private final String eventName;
    private final HashMap<String, String> customProperties = new HashMap<>();
    private String customerEventAlias;

    public BranchEvent(@NonNull String eventName) {
        this.eventName = eventName;
    }

    @NonNull
    public BranchEvent addCustomDataProperty(@NonNull String propertyName, @NonNull String propertyValue) {
        customProperties.put(propertyName, propertyValue);
        return this;
    }

    @NonNull
    public BranchEvent setCustomerEventAlias(@NonNull String customerEventAlias) {
        this.customerEventAlias = customerEventAlias;
        return this;
    }

    @NonNull
    public String getEventName() {
        return eventName;
    }

    public boolean logEvent(@NonNull Context context) {
        toJson();
        return false;
    }

    @NonNull
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", eventName);
            if (customerEventAlias != null) {
                json.put("customer_event_alias", customerEventAlias);
            }
            JSONObject custom = new JSONObject();
            for (Map.Entry<String, String> entry : customProperties.entrySet()) {
                custom.put(entry.getKey(), entry.getValue());
            }
            json.put("custom_data", custom);
        } catch (JSONException ignored) {
            // Keys are non-null strings, so put does not fail.
        }
        return json;
    }
}
