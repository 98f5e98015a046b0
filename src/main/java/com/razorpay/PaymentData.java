package com.razorpay;

import org.json.JSONObject;

/**
 * What a payment's result carries besides its id: the order id and signature the server signed,
 * and the whole response.
 */
public class PaymentData {
    private String paymentId;
    private String orderId;
    private String signature;
    private String userContact;
    private String userEmail;
    private JSONObject data = new JSONObject();

    public PaymentData() {
    }

    /** Reads the razorpay_* fields of a result. */
    PaymentData(JSONObject response, String contact, String email) {
        if (response != null) {
            data = response;
            paymentId = response.optString("razorpay_payment_id", null);
            orderId = response.optString("razorpay_order_id", null);
            signature = response.optString("razorpay_signature", null);
        }
        userContact = contact;
        userEmail = email;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserContact() {
        return userContact;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public JSONObject getData() {
        return data;
    }
}
