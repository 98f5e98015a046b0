/*
 * Describes how a credit charge is to be paid: the payment mode, outstanding and wallet balances,
 * a map-form bill, a typed bill and a type; only the snake_case keys are annotated.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class HandleCreditResponse {
    @SerializedName("payment_mode")
    public String paymentMode;

    @SerializedName("outstanding_balance")
    public double outstandingBalance;

    @SerializedName("wallet_balance")
    public double walletBalance;

    @SerializedName("dortarix_bill")
    public HashMap<String,Object> dortarixBill;

    public GetBillResponse bill;

    public String type;

}
