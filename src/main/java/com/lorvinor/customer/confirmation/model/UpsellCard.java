package com.lorvinor.customer.confirmation.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The up-sell card of the confirmation panel: the rule that chose it, its text, image and call to
 * action (a deep link), and its up-sell type.
 */
public class UpsellCard {

    @SerializedName("rule_id")
    public String ruleId;

    @SerializedName("display_text")
    public String displayText;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("cta_url")
    public String ctaUrl;

    @SerializedName("upsell_type")
    public String upSellType;

    /**
     * A card can be shown when it has a rule id and a text.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(ruleId) && !TextUtils.isEmpty(displayText);
    }
}
