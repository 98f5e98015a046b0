/*
 * Holds an error payload that Gson parses from JSON. Each @SerializedName gives a field's JSON
 * key, and instance fields without one are matched by their own names. Callers read the data
 * through public fields or getters, and only message has a setter. The two nested classes are
 * marked for Parceler, and their wrapper classes in this package move them through Android
 * Parcels.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

import yoda.rearch.models.allocation.AllocationFailureResponse;

public class HttpsErrorCodes {

    @SerializedName("status")
    public  String status;

    @SerializedName("reason")
    public  String reason;

    @SerializedName("currency_code")
    public String currencyCode;

    @SerializedName("instrument_type")
    public  String instrumentType;

    /**
     * This field has no annotation, so Gson fills it only from a key spelled httpStatusCode;
     * otherwise it stays 0 unless code sets it.
     */
    public  int httpStatusCode;

    /**
     * Gson leaves out static fields by default, so these messages never come from or go into the
     * JSON.
     */
    public static String EMPTY_RESPONSE_BODY = "Response body is null";
    public static String EMPTY_RESPONSE_STATUS_MESSAGE = "Response Status is Empty";
    public static String ERROR_MESSAGE_UNKNOWN = "Error Message : Unknown";
    public static String RESPONSE_IN_UNEXPECTED_FORM = "Response in unexpected form";

    @SerializedName("template")
    public String template;

    @SerializedName("message_id_code")
    private String msgIDCode;

    @SerializedName("force_logout")
    private boolean forceLogout;

    @SerializedName("fare_expiry_sheet")
    public FareExpirySheet fareExpirySheet;

    /**
     * Read only through getters; header and text can also come from the two-argument constructor,
     * and message from setMessage.
     */
    private String header;
    private String text;
    private String message;

    public HttpsErrorCodes(String header, String text) {
        this.header = header;
        this.text = text;
    }

    @SerializedName("error_code")
    public String errorCode;

    @SerializedName("wallet_balance")
    public String walletBalance;

    @SerializedName("text_outstation")
    public String textOutstation;

    @SerializedName("header_outstation")
    public String headerOutstation;

    @SerializedName("allow_setup_later")
    public boolean allowEmailSetUpLater;

    @SerializedName("img_url")
    public String imageUrl;

    @SerializedName("error_btn_text")
    public String buttonText;

    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("cta_outstation")
    public String ctaOutstation;

    @SerializedName("ctas")
    public ArrayList<String> ctas;

    @SerializedName("insufficient_balance")
    public String insufficientBalance;

    @SerializedName("cross_sell_category_id")
    public String crossSellCategoryId;

    @SerializedName("cross_sell_category_name")
    public String crossSellCategoryName;

    @SerializedName("insufficient_balance_data")
    public AllocationFailureResponse.InsufficientBalanceData insufficientBalanceData;

    @SerializedName("wallet_inactive_sheet")
    public AllocationFailureResponse.InsufficientBalanceData omInactiveSheet;

    @SerializedName("reaffirm_buttons")
    public ArrayList<ReaffirmButton> reaffirmButtons;

    /**
     * Gson uses this no-argument constructor to create an instance, so any key missing from the
     * JSON leaves its field at the Java default.
     */
    public HttpsErrorCodes(){

    }

    public String getMsgIDCode() {
        return msgIDCode;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    public String getText() {
        return text;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHeader() {
        return header;
    }

    public String getReason() {
        return reason;
    }

    /**
     * The public no-argument constructor and public fields let the Parceler wrapper create a sheet
     * and assign each string directly.
     */
    @Parcel
    public static class FareExpirySheet{
        @SerializedName("subtext")
        public String subtext;

        @SerializedName("fare_subtext")
        public String fareSubText;

        @SerializedName("cta_text")
        public String ctaText;

        @SerializedName("text")
        public String text;

        public FareExpirySheet() {
        }
    }

    @Parcel
    public static class ReaffirmButton{
        public ReaffirmButton() {
        }

        public String title;
        public String action;
    }

}
