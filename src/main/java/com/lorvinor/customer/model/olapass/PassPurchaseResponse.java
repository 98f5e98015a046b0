package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.select.model.PassPaymentResponse;

/** The bill of a pass purchase; when no debit is needed the pass comes with it (passPurchased). */
public class PassPurchaseResponse extends PassPaymentResponse {
    @SerializedName("pass_purchased")
    public PassPurchaseResult passPurchased;
}
