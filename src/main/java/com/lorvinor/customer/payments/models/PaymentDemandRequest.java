/*
 * Request body, keyed through Gson @SerializedName, that carries a payment demand for a booking.
 * It names the user, the booking, the chosen instrument and the breakup of amounts, plus flags for
 * advance payment and for creating the demand and the payment together.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentDemandRequest {

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("payment_breakup")
    public List<PaymentBreakup> mPaymentBreakup;

    @SerializedName("instrument_id")
    public String instrumentId;

    @SerializedName("instrument_type")
    public String instrumentType;

    @SerializedName("car_category")
    public final String category;

    @SerializedName("auth_id")
    public final String token;

    @SerializedName("advance_payment")
    public boolean isAdvancedPayment;

    @SerializedName("create_demand_and_payment")
    public boolean createDemandAndPayment;

    /**
     * Parameter names differ from the keys: paymentInstrumentId becomes instrument_id, carCategory
     * becomes car_category and authId becomes auth_id. Only category and token are final.
     */
    public PaymentDemandRequest(String userId, String instrumentType, String paymentInstrumentId, List<PaymentBreakup> paymentBreakup,
                                String bookingId, String carCategory, String authId, boolean isAdvancedPayment, boolean createDemandAndPayment) {
        this.userId = userId;
        this.instrumentType = instrumentType;
        this.instrumentId = paymentInstrumentId;
        this.mPaymentBreakup = paymentBreakup;
        this.bookingId = bookingId;
        this.category = carCategory;
        this.token = authId;
        this.isAdvancedPayment = isAdvancedPayment;
        this.createDemandAndPayment = createDemandAndPayment;
    }
}
