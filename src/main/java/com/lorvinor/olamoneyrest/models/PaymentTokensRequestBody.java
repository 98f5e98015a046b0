/*
 * Request body wrapping an array of payment tokens, stored as given.
 */
package com.lorvinor.olamoneyrest.models;

public class PaymentTokensRequestBody {
    private PaymentToken[] tokens;

    public PaymentTokensRequestBody(PaymentToken[] tokens) {
        this.tokens = tokens;
    }
}
