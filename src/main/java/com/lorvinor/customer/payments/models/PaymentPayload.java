/*
 * Holds a payment payload as public fields, so Gson can fill them from JSON and the Parcelable
 * wrapper can read and assign them directly. @SerializedName fixes the JSON key where it is given,
 * while unannotated fields match keys equal to their own names under Gson's default naming. The
 * wrapper creates instances with the implicit no-arg constructor, so one must remain if other
 * constructors are added.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class PaymentPayload {
    @SerializedName("apiEndPoint")
    public String apiEndPoint;

    @SerializedName("merchant_id")
    public String merchantId;

    public String merchantKey;
    public String merchantKeyForDetails;

    /**
     * Each boolean here is parcelled by the wrapper as int 1 or 0.
     */
    @SerializedName("payment_complete")
    public boolean isPaymentCompleted;

    @SerializedName("flow_complete")
    public boolean isFlowCompleted;

    public String mask;
    public String amount;

    public String udf1;
    public String udf2;
    public String udf3;
    public String udf4;
    public String udf5;
    public String type;

    @SerializedName("display_message")
    public String displayMessage;

    /**
     * The two polling values are the only longs and are parcelled with writeLong and readLong.
     */
    @SerializedName("payment_polling_interval")
    public long paymentPollingInterval;

    @SerializedName("payment_polling_timeout")
    public long paymentPollingTimeout;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("sub_type")
    public String subType;

    public String productInfo;
    public String paymentHash;
    public String paymentRelatedDetailsForMobileSdk;
    public String token;
    public String title;

    /**
     * transactionIdentifier takes the JSON key transaction_id, while transactionId below has no
     * annotation, so the two fields are filled from two different keys.
     */
    @SerializedName("transaction_id")
    public String transactionIdentifier;
    public String transactionId;

    public String brand;
    public String mode;

    @SerializedName("exp_mon")
    public String expMon;

    @SerializedName("exp_yr")
    public String expYr;

    @SerializedName("checksum")
    public String checksum;

    @SerializedName("is_expired")
    public boolean isExpired;

    @SerializedName("name_on_card")
    public String nameOnCard;

    @SerializedName("base64Body")
    public String base64Body;
    public String sUrl;
    public String fUrl;
    public String bin;

    /** Whether the user consented to a standing instruction (autopay) on this card payment. */
    @SerializedName("si")
    public boolean si;
}
