/*
 * Callbacks through which DebitPaymentPoller reports payment errors, authentication requests,
 * debit results and payment breakups, mostly tagged with an operation code.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;

public interface PaymentResultListener {
    void onPaymentError(int which, String message);

    void onAuthRequired(int which);

    void onDebitResult(DebitPaymentResponse response, int which);

    void onBreakup(ExternalMerchantPaymentBreakup breakup);
}
