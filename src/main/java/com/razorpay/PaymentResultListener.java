package com.razorpay;

/** The outcome of a submitted payment: the payment id, or an error code and its description. */
public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
