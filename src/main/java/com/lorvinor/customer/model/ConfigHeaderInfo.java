/*
 * Wraps a map of config headers; it counts as valid only when the map is non-null and non-empty.
 */
package com.lorvinor.customer.model;

import java.util.Map;

import com.lorvinor.annotations.Validatable;

public class ConfigHeaderInfo implements Validatable {

    private Map<String, String> headers;

    public ConfigHeaderInfo(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isValid() {
        return headers != null && !headers.isEmpty();
    }

    /**
     * Header name constant; this class never reads it.
     */
    public static final String CONFIG_LAST_MODIFIED_TIME_KEY = "Last-Modified-Config";
}
