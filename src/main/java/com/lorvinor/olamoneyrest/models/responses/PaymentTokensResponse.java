/*
 * Holds the array of saved payment tokens returned by the server.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.PaymentToken;

public class PaymentTokensResponse {
    public PaymentToken[] tokens;
}
