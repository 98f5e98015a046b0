/*
 * Content for the screen after a payment: a primary upsell card section, a quick action section
 * and footer lines, read from snake_case JSON keys.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.UpsellCardSection;

public class PostPaymentUpsellResponse {
    @SerializedName("primary_section")
    public UpsellCardSection primarySection;

    @SerializedName("quick_action_section")
    public QuickActionSection quickActionSection;

    @SerializedName("about_footer")
    public String[] aboutFooter;
}
