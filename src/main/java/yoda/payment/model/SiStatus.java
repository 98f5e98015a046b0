/*
 * Gson-mapped status with header text, enabled and redirect flags, and a payment payload read from
 * "initiate_payment".
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.payments.models.PaymentPayload;

public class SiStatus {

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("redirect_for_payment")
    public boolean redirectForPayment;

    @SerializedName("initiate_payment")
    public PaymentPayload paymentPayload;

}
