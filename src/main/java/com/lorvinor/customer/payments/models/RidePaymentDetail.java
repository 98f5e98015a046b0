/*
 * Response model for a ride's payment state, filled by Gson from the keys named in
 * @SerializedName. It holds amount and currency, header and footer texts, breakup and display
 * lists, and the instrument map. It also holds flags that control whether the instrument can
 * change, whether the breakup is hidden and whether card operations go through the payment SDK.
 * Fields absent from the JSON keep Java defaults, so lists and objects may be null and booleans
 * false.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.UpsellBottomsheet;

import java.util.List;
import java.util.Map;

import yoda.payment.model.Instrument;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.PostpaidRecommendation;

public class RidePaymentDetail {

    @SerializedName("status")
    public String status;

    @SerializedName("payment_amount")
    public String paymentAmount;

    @SerializedName("payment_currency_code")
    public String paymentCurrencyCode;

    @SerializedName("payment_currency")
    public String paymentCurrency;

    @SerializedName("header")
    public String header;

    @SerializedName("footer_text")
    public String footerText;

    @SerializedName("payment_breakup")
    public List<PaymentBreakup> paymentBreakup;

    @SerializedName("display_items")
    public List<DisplayItem> displayItems;

    @SerializedName("postpaid_billing_info")
    public List<PostpaidBillingInfo> postpaidBillingInfo;

    @SerializedName("footer_line_info")
    public List<PendingPaymentFooterInfo> footerLineInfo;

    @SerializedName("om_flow")
    public boolean omFlow;

    @SerializedName("om_disabled_message")
    public String omDisabledMessage;

    @SerializedName("payment_bill_detail_text")
    public String paymentBillDetailsText;

    @SerializedName("payment_title")
    public String paymentTitle;

    /**
     * Read from instrument_change_allowed; false when the key is absent.
     */
    @SerializedName("instrument_change_allowed")
    public boolean isChangeInstrumentAllowed;

    @SerializedName("card_payment_by_sdk")
    public boolean isCardOperationExecuteByPaymentSdk;

    @SerializedName("hide_payment_breakup")
    public boolean hidePaymentBreakup;

    /**
     * Map from string keys to Instrument objects, read from the JSON key "instr".
     */
    @SerializedName("instr")
    public Map<String, Instrument> mInstrumentDetailsMap;

    @SerializedName("reason")
    public String reason;

    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("text")
    public String text;

    @SerializedName("instrument_id")
    public String instrumentId;

    @SerializedName("payment_completed")
    public boolean paymentCompleted;

    @SerializedName("postpaid_recommendation")
    public PostpaidRecommendation postpaidRecommendation;


    /**
     * This field and omInactiveSheet share the InsufficientBalanceData type but are read from
     * different keys.
     */
    @SerializedName("insufficient_balance_data")
    public AllocationFailureResponse.InsufficientBalanceData inSufficientBalanceData;

    @SerializedName("wallet_inactive_sheet")
    public AllocationFailureResponse.InsufficientBalanceData omInactiveSheet;

    @SerializedName("request_type")
    private String requestType;

    @SerializedName("ola_credit_upsell")
    public OMPPUpsell omppUpsell;

    public static class DisplayItem {
        public String label;
        public String value;
    }

    /**
     * Nested upsell settings: a show flag, an image URL and text, a maximum display count and a
     * bottom-sheet payload.
     */
    public static class OMPPUpsell {

        @SerializedName("show_pp_upsell")
        public boolean showPPUpsell;

        @SerializedName("upsell_img_url")
        public String upsellImgUrl;

        @SerializedName("upsell_text")
        public String upsellText;

        @SerializedName("max_display_count")
        public int maxDisplayCount;

        @SerializedName("upsell_bottomsheet")
        public UpsellBottomsheet upsellBottomsheet;

    }
}
