/*
 * Payment limits grouped by kind, mapped from the JSON keys p2p, p2m and p2bank to peer, merchant
 * and bank limits.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.PaymentLimit;

public class PaymentLimitsResponse {

    @SerializedName("p2p")
    public PaymentLimit peerPaymentLimit;

    @SerializedName("p2m")
    public PaymentLimit merchantPaymentLimit;

    @SerializedName("p2bank")
    public PaymentLimit bankPaymentLimit;

}
