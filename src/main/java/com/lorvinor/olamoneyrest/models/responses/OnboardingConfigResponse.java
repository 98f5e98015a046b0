/*
 * Onboarding screen config: two headers, a list of message-and-icon pairs, and a link whose text
 * and URL come from snake_case JSON keys.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class OnboardingConfigResponse {
    public String header1;
    public String header2;
    public TextIcon[] messages;
    @SerializedName("link_text")
    public String linkText;
    @SerializedName("link_url")
    public String linkUrl;

    public static class TextIcon {
        public String msg;
        @SerializedName("icon_id")
        public String iconId;
    }
}
