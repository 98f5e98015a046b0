package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.payments.models.OmBill;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.share.models.NotifyPassPurchase;

import java.util.List;

/**
 * The answer to buying a pass: what the payment is made of, whether a debit is needed at all (if
 * not, the purchase comes with it), and for a wallet payment the bill to pay and the message shown
 * when the wallet cannot be used. The pass twin of SelectPurchaseResponse.
 */
public class PassPaymentResponse {

    @SerializedName("payment_breakup")
    public List<PaymentBreakup> paymentBreakup;

    @SerializedName("om_disabled_message")
    public String omDisabledMessage;

    @SerializedName("debit_required")
    public boolean debitRequired;

    @SerializedName("om_flow")
    public boolean omFlow;

    @SerializedName("om_bill")
    public OmBill omBill;

    @SerializedName("notify_pass_purchase")
    public NotifyPassPurchase notifyPassPurchase;
}
