/*
 * Gson model of a payment breakup for an external merchant: an action name and a map from keys to
 * the screen content for each action.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ExternalMerchantPaymentBreakup {

    @SerializedName("action")
    public String action;

    @SerializedName("action_details")
    public HashMap<String, ActionViews> actionDetails;

    /**
     * Content for one action: header and message, the amount to load, immediate and deferred view
     * lists, CTA text and action, terms text and link, and icon link.
     */
    public static class ActionViews {
        @SerializedName("body_header")
        public String bodyHeader;

        @SerializedName("body_message")
        public String bodyMessage;

        /**
         * A missing load_amount leaves 0.0, because the field is a primitive double.
         */
        @SerializedName("load_amount")
        public double loadAmount;

        @SerializedName("view")
        public List<ViewDetails> views;

        @SerializedName("deferred_view")
        public List<ViewDetails> deferredViews;

        @SerializedName("cta_text")
        public String ctaText;

        @SerializedName("cta_action")
        public String ctaAction;

        @SerializedName("tnc_text")
        public String tncText;

        @SerializedName("tnc_link")
        public String tncLink;

        @SerializedName("icon_link")
        public String iconLink;
    }
}
