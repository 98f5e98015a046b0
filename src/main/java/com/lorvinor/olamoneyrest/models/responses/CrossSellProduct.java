/*
 * Describes a cross-sell offer as JSON-mapped UI content: a list of tiles, one separate blocker
 * tile and a float start time for the blocker. Each Tile carries text, colour strings, an opt-in
 * action, two styles of benefit list, an optional payment screen description and the product on
 * offer. Every field is bound to a JSON key by SerializedName, so renaming a Java field leaves
 * parsing unchanged, but changing an annotation value changes which key is read. The nested
 * classes are inner, not static, and CreditConsentData reuses Tile for its info sheet.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CrossSellProduct {

    @SerializedName("tileList")
    public ArrayList<Tile> tileList;

    /**
     * Uses the same Tile shape as the list entries, so any field a tile may carry can also appear
     * on the blocker.
     */
    @SerializedName("blocker")
    public Tile blockerObject;

    @SerializedName("blockerStartTime")
    public float blockerStartTime;

    /**
     * Colours are plain strings paired with the text they style, e.g. title with titleColor;
     * benefits holds rich rows with icons and actions, while benefitsListwise holds only
     * title-and-colour rows.
     */
    public class Tile {
        @SerializedName("type")
        public String type;
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("image")
        public String image;
        @SerializedName("highlightedText")
        public String highlightedText;
        @SerializedName("highlightedImage")
        public String highlightedImage;
        @SerializedName("footerText")
        public String footerText;
        @SerializedName("optInButtonTitle")
        public String optInButtonTitle;
        @SerializedName("optOutButtonTitle")
        public String optOutButtonTitle;
        @SerializedName("benefitsTitle")
        public String benefitsTitle;
        @SerializedName("titleColor")
        public String titleColor;
        @SerializedName("highlightedTextColor")
        public String highlightedTextColor;
        @SerializedName("footerTextColor")
        public String footerTextColor;
        @SerializedName("optInButtonTitleColor")
        public String optInButtonTitleColor;
        @SerializedName("optOutButtonTitleColor")
        public String optOutButtonTitleColor;
        @SerializedName("benefitsTitleColor")
        public String benefitsTitleColor;
        @SerializedName("consentTextColor")
        public String consentTextColor;
        @SerializedName("optInButtonBgColor")
        public String optInButtonBgColor;
        @SerializedName("optOutButtonBgColor")
        public String optOutButtonBgColor;
        @SerializedName("bgColor")
        public String bgColor;
        @SerializedName("consentText")
        public String consentText;
        @SerializedName("optInButtonAction")
        public optInButtonAction optInButtonAction;
        @SerializedName("benefits")
        public ArrayList<CreditBenefits> benefits;
        @SerializedName("benefitsListwise")
        public ArrayList<CreditConsentBenefitsListWise> benefitsListwise;
        @SerializedName("paymentUI")
        public PaymentUI paymentUIObject;
        @SerializedName("product")
        public Product ProductObject;

    }
    public class Product {
        @SerializedName("productCode")
        public String productCode;
        /**
         * Amount is a string here, unlike the numeric amounts elsewhere, so callers must parse it
         * before doing arithmetic.
         */
        @SerializedName("amount")
        public String amount;
    }

    public class optInButtonAction {
        @SerializedName("type")
        public String type;
        @SerializedName("link")
        public String link;
    }

    public class PaymentUI {
        @SerializedName("title")
        public String title;
        @SerializedName("payModeText")
        public String payModeText;
        @SerializedName("processPaymentText")
        public String processPaymentText;
        @SerializedName("cancelPaymentText")
        public String cancelPaymentText;
        /**
         * Kept as a string, so any timing use must parse it first.
         */
        @SerializedName("cancelWaitTime")
        public String cancelWaitTime;
        @SerializedName("titleColor")
        public String titleColor;
        @SerializedName("payModeTextColor")
        public String payModeTextColor;
        @SerializedName("processPaymentTextColor")
        public String processPaymentTextColor;
        @SerializedName("cancelPaymentTextColor")
        public String cancelPaymentTextColor;
        @SerializedName("optOutButtonTitleColor")
        public String optOutButtonTitleColor;
    }
}
