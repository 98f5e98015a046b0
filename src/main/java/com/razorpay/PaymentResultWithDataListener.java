package com.razorpay;

/** Like {@link PaymentResultListener}, with the order id, signature and response of the payment. */
public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
