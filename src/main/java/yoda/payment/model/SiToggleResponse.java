package yoda.payment.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.payments.models.PaymentPayload;

/**
 * The answer to switching a card's auto pay (standing instruction) on or off: the consent now kept,
 * and, when the bank asks the card to be authorised first, the payment to make (redirect_for_payment).
 */
public class SiToggleResponse {
    public boolean enabled;

    @SerializedName("redirect_for_payment")
    public boolean redirectForPayment;

    @SerializedName("payment_payload")
    public PaymentPayload paymentPayload;

    public String header;
    public String text;
}
