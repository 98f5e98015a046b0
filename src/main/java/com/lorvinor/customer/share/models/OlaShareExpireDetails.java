/*
 * Holds pass-expiry content, with impactBenefits as a list of string lists. Gson fills ctaText and
 * impactBenefits from the JSON keys cta_text and impact_and_benefits.
 */
package com.lorvinor.customer.share.models;

import java.util.ArrayList;

/**
 * POJO holding pass expire details
 */
public class OlaShareExpireDetails {
    public String header;
    public String text;
    @com.google.gson.annotations.SerializedName("cta_text")
    public String ctaText;
    @com.google.gson.annotations.SerializedName("impact_and_benefits")
    public ArrayList<ArrayList<String>> impactBenefits;

    public OlaShareExpireDetails() {
    }
}
