package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The share express block of the app config: each express product (keyed by its type in the
 * config's map) with the name the zone introduction shows for it.
 */
public class ShareExpressConfig {

    public static class ExpressConfig {
        @SerializedName("display_text")
        private String displayText;

        public String getDisplayText() {
            return displayText;
        }
    }
}
