/*
 * Maps a payment reply: status, message, transaction and reference ids, and the page links to
 * follow for pending and success outcomes.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreditProtectPayment {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("transactionId")
    public String transactionID;

    @SerializedName("referenceId")
    public String referenceID;

    @SerializedName("pendingPageLink")
    public String pendingPageLink;

    @SerializedName("successPageLink")
    public String successPageLink;
}
