package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Pay section with amount kept as a String. info_sheet carries a header, messages and CTA text
 * separate from info_messages.
 */
public class PaySection extends BaseSection {
    public String amount;
    @SerializedName("amount_description")
    public String amountDescription;
    @SerializedName("cta_text")
    public String ctaText;
    @SerializedName("info_sheet")
    public InfoSheet infoSheet;
    @SerializedName("info_messages")
    public String[] infoMessages;
    @SerializedName("info_action")
    public NetworkAction infoAction;

    /**
     * Nested sheet content. Its cta_text is distinct from the section's own cta_text.
     */
    public static class InfoSheet {
        @SerializedName("header")
        public String sheetHeader;

        @SerializedName("messages")
        public String[] sheetMessages;

        @SerializedName("cta_text")
        public String ctaText;
    }
}
