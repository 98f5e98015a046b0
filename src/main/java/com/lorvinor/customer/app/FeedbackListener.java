/*
 * Callback for payment and ride feedback flows. Only onResponse must be implemented. Every other
 * event defaults to doing nothing, so an implementer overrides just the events it handles.
 */
package com.lorvinor.customer.app;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;

public interface FeedbackListener {
    void onResponse(JsonObject response);

    default void onCancel2() {}

    default void onRetry() {}

    default void onFailure4(String title, String subtitle) {}

    default void onMessage(String title, String subtitle) {}

    default void onCardDetailResponse(CardDetailResponse cardDetailResponse) {}

    default void onDismiss3() {}

    default void onDortarixResponse(DortarixSdkResponse sdkResponse) {}

    default void onResume2() {}

    default void onStatusUpdate(String rideState, String eventType, String friendlyConfBooked) {}

    default void onPaymentStatus(PaymentStatusResponse orderStatusResponse) {}

    default void onCardDetailUpdate(CardDetailResponse cardDetailResponse) {}

    /**
     * Returns null unless overridden, so callers must allow for no fragment.
     */
    default Fragment getFragment() {
        return null;
    }
}
