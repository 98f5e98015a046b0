/*
 * Holds a non-null OlaClient for bill payment features; validatePaymentType chooses a branch by
 * comparing the paymentBy label against four fixed strings.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;

/**
 * Module for Bill Payment related features
 */

class BillPaymentEndpoint extends Endpoint {

    private OlaClient client;

    /**
     * Rejecting a null client keeps the client field non-null.
     */
    BillPaymentEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * paymentBy is compared with equals, so the match is case-sensitive and a label outside the
     * four strings takes no branch.
     */
    void validatePaymentType(final Card card, String fThreeDSalt, final GetBillResponse billData, String paymentBy, final double amountToPayAmount, final Activity serviceActivity, OlaMoneyCallback callback) {

        if (paymentBy.equals("credit card")) {

        } else if (paymentBy.equals("debit card")) {

        } else if (paymentBy.equals("saved card")) {

        } else if (paymentBy.equals("netbanking")) {

        }
    }

}
