package com.lorvinor.customer.network.errors;

import com.lorvinor.customer.model.HttpsErrorCodes;

/**
 * Maps a failed request to the server's error codes.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    /** The server's error codes of a failed request, or null when its answer carries none. */
    public static HttpsErrorCodes map(Throwable error) {
        return com.lorvinor.customer.payments.utils.PaymentUtils.parseHttpsErrorCodes(error);
    }
}
