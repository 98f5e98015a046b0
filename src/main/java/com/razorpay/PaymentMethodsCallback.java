package com.razorpay;

/** The payment methods enabled for the merchant key, as the server's JSON, or why they could not be had. */
public interface PaymentMethodsCallback {
    void onPaymentMethodsReceived(String result);

    void onError(String error);
}
