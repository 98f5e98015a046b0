/*
 * Payment result; transactionId is read from the JSON key uniqueBillId, and valid is text.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class UtilityBillPaymentResponse {

    public String erorrMessage;

    public String valid;

    public String reason;

    public String status;

    @SerializedName("uniqueBillId")
    public String transactionId;


}
