package com.calbedor.upi.transport;

/** Receives the bank UPI library's answers; type is the code of the request answered. */
public interface OliveUpiEventListener {
    void onSuccessResponse(int type, Object obj);

    void onFailureResponse(int type, Object obj);
}
