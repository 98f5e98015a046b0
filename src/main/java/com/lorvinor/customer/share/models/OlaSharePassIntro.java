/*
 * Holds pass-intro strings. Gson fills ctaText, mDiscountText and subHeader from cta_text,
 * discount_text and sub_header, and fills text1, text2 and header from keys matching their own
 * names.
 */
package com.lorvinor.customer.share.models;

/**
 * Pass intro details pojo
 */
public class OlaSharePassIntro {

    @com.google.gson.annotations.SerializedName("cta_text")
    public String ctaText;
    public String text1;
    public String text2;
    public String header;
    @com.google.gson.annotations.SerializedName("discount_text")
    public String mDiscountText;
    @com.google.gson.annotations.SerializedName("sub_header")
    public String subHeader;

    public OlaSharePassIntro() {
    }
}
