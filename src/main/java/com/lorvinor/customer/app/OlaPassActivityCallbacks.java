package com.lorvinor.customer.app;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.CardDetailResponse;

/**
 * What a pass purchase screen hears from its payment flow (checkout.helpers.OlaRideSession over
 * PaymentFlowController): the purchase's status answer, the payment starting and ending, a card
 * payment's answer and a failure. The flow's own callbacks are routed to these.
 */
public interface OlaPassActivityCallbacks extends PaymentCallbacks {

    /** The fragment whose lifecycle scopes the card-SDK events, or null. */
    Fragment getPaymentFragment();

    void onPaymentStarted();

    void onPaymentFinished();

    void onPaymentResult(CardDetailResponse paymentResult);

    void onPaymentFailure(Throwable throwable, HttpsErrorCodes errorCodes);

    boolean isPaymentInProgress();

    @Override
    default Fragment getFragment() {
        return getPaymentFragment();
    }

    /** The purchase's status answer is the pass screen's payment response. */
    @Override
    default void onResponse(JsonObject status) {
        onPaymentFinished();
        onPaymentResponse(status);
    }

    @Override
    default void onPurchaseStatusRequested() {
        onPaymentStarted();
    }

    @Override
    default void onCardDetailResponse(CardDetailResponse response) {
        onPaymentResult(response);
    }

    @Override
    default void onStatusFailureDismissed() {
        onPaymentFinished();
    }

    @Override
    default void onAuthCaptureCancelled() {
        onPaymentFinished();
    }
}
