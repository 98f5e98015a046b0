package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer to fetching the share passes of a city: the passes by km variant (with the variants'
 * names), the cities passes are sold in and the user's one, the buy button's text, and whether
 * buying is disabled (with the reason shown).
 */
public class SharePassListResponse extends SharePassDetails {

    @SerializedName("km_variants")
    public ArrayList<String> kmVariants;

    @SerializedName("cities")
    public ArrayList<String> citiesList;

    @SerializedName("city")
    public String city;

    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("is_purchase_disabled")
    public boolean isPurchaseDisabled;

    @SerializedName("purchase_disabled_reason")
    public String purchaseDisabledReason;
}
