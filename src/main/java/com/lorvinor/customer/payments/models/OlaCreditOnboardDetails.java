/*
 * Holds three display strings, subTitle, ctaText and title, which Gson fills from the JSON keys
 * sub_title, cta_text and title.
 */
package com.lorvinor.customer.payments.models;

public class OlaCreditOnboardDetails {
    @com.google.gson.annotations.SerializedName("sub_title")
    public String subTitle;

    @com.google.gson.annotations.SerializedName("cta_text")
    public String ctaText;

    @com.google.gson.annotations.SerializedName("title")
    public String title;
}
