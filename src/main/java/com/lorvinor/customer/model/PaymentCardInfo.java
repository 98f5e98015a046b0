/*
 * Plain data holder for payment details. Gson fills the public fields from JSON, mapping
 * snake_case keys via @SerializedName. @Parcel pairs the class with the $$Parcelable wrappers,
 * which copy each of its fields to and from a Parcel.
 */
package com.lorvinor.customer.model;

import java.util.ArrayList;

import org.parceler.Parcel;

import yoda.payment.model.DialogData;

/**
 * The wrapper builds this with new PaymentCardInfo() and assigns each field by name, so fields
 * must stay public with a no-arg constructor. The wrapper copies only the fields it names.
 */
@Parcel
public class PaymentCardInfo {
    @com.google.gson.annotations.SerializedName("drop_location_changed")
    public boolean dropLocationChanged;

    public String amount;

    /**
     * The key upfront_fare_text feeds upfrontText, while upfrontFare reads the separate key
     * upfront_fare.
     */
    @com.google.gson.annotations.SerializedName("upfront_fare_text")
    public String upfrontText;

    @com.google.gson.annotations.SerializedName("payment_mode_text")
    public String paymentModeText;

    @com.google.gson.annotations.SerializedName("upfront_fare")
    public String upfrontFare;

    @com.google.gson.annotations.SerializedName("payment_mode")
    public String paymentMode;

    @com.google.gson.annotations.SerializedName("instrument_type")
    public String instrumentType;

    @com.google.gson.annotations.SerializedName("hashed_entity_instrument_id")
    public String hashId;

    @com.google.gson.annotations.SerializedName("info_url")
    public String infoUrl;

    @com.google.gson.annotations.SerializedName("estimated_cash_text")
    public String estimatedCash;

    @com.google.gson.annotations.SerializedName("upfront_disclaimer")
    public String upfrontDisclaimer;

    @com.google.gson.annotations.SerializedName("wallet_balance_text")
    public String walletBalance;

    public String cta;

    @com.google.gson.annotations.SerializedName("instrument_id")
    public String instrumentId;

    /**
     * A long parcelled with writeLong. If the JSON lacks the key, Gson leaves it 0.
     */
    @com.google.gson.annotations.SerializedName("collect_expiry")
    public long collectExpiry;

    @com.google.gson.annotations.SerializedName("payment_confirmation_card")
    public PaymentConfirmationCard paymentConfirmationCard;

    @com.google.gson.annotations.SerializedName("cancellation_disclaimer")
    public String cancellationDisclaimer;

    @com.google.gson.annotations.SerializedName("payment_allowed")
    public boolean paymentAllowed;

    public String brand;

    @com.google.gson.annotations.SerializedName("dialog")
    public DialogData dialogData;

    @com.google.gson.annotations.SerializedName("balance_source")
    public String balanceSource;

    @com.google.gson.annotations.SerializedName("payment_breakup")
    public ArrayList<com.lorvinor.customer.payments.models.PaymentBreakup> paymentBreakup;

    @com.google.gson.annotations.SerializedName("pre_payment")
    public boolean isPrePayment;

    @com.google.gson.annotations.SerializedName("payment_status")
    public String paymentStatus;

    /**
     * Static nested, so the wrapper can create it without an outer instance. Its cta reads from
     * cta_text, unlike the outer cta key.
     */
    @Parcel
    public static class PaymentConfirmationCard {

        public String note;

        @com.google.gson.annotations.SerializedName("cta_text")
        public String cta;

        public String header;

        public String message;
    }
}
