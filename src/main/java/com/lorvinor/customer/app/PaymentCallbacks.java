package com.lorvinor.customer.app;

import com.google.gson.JsonObject;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;

/**
 * What a screen hears from the payment flow it started (PaymentFlowController). Every step has an
 * empty default, so a screen implements only the steps it reacts to.
 */
public interface PaymentCallbacks {

    /** The card or instrument payment answered; null when it could not start. */
    default void onCardDetailResponse(CardDetailResponse response) {
    }

    /** A later state of the same card payment. */
    default void onCardDetailUpdate(CardDetailResponse response) {
    }

    default void onDortarixResponse(DortarixSdkResponse response) {
    }

    /** The last payment status, as the server sent it. */
    default void onResponse(JsonObject status) {
    }

    default void onPaymentResponse(JsonObject response) {
    }

    default void onPaymentStatus(PaymentStatusResponse response) {
    }

    default void onAuthCaptureCancelled() {
    }

    default void onPurchaseStatusRequested() {
    }

    default void onRetry() {
    }

    default void onStatusUpdate(String instrumentType, String transactionId, String requestId) {
    }

    default void onMessage(String orderId, String requestId) {
    }

    default void onUpiAccountOrder(String orderId, String requestId) {
    }

    default void onStatusFailureDismissed() {
    }

    default void onFailure4(String message, String errorCode) {
    }
}
