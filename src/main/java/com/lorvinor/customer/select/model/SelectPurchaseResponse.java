package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.customer.model.SelectData;
import com.lorvinor.customer.payments.models.OmBill;
import com.lorvinor.customer.payments.models.PaymentBreakup;

import java.util.List;

/**
 * The answer to buying a Select package: what the payment is made of, whether a debit is needed at
 * all (if not, the membership data comes with it), and for a wallet payment the bill to pay and the
 * message shown when the wallet cannot be used.
 */
public class SelectPurchaseResponse {

    @SerializedName("payment_breakup")
    public List<PaymentBreakup> paymentBreakup;

    @SerializedName("om_disabled_message")
    public String omDisabledMessage;

    @SerializedName("debit_required")
    public boolean debitRequired;

    @SerializedName("ola_select")
    public SelectData olaSelect;

    @SerializedName("om_flow")
    public boolean omFlow;

    @SerializedName("om_bill")
    public OmBill omBill;
}
