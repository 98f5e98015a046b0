package com.lorvinor.payments.processor;

import android.app.Activity;

import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.payments.models.CardRequest;
import com.lorvinor.payments.models.ChallengeResponseData;
import com.lorvinor.payments.models.paypal.AddAndUpdateCardRequest;

/**
 * A card gateway that adds a card (and, in the add-and-pay flow, pays with it) for the currencies it
 * serves; each answer reaches the callback under the tag given.
 */
public interface PaymentProcessor {

    void addCard(CardRequest card, NetworkCallback callback, String currencyCode, String lat, String lng,
                 String deviceId, String sessionId, String tag, String source, Activity activity,
                 boolean expiredCardFlow, String directoryId, String publicKey, String bookingId,
                 boolean isPickupLocation);

    void addCardAndPay(CardRequest card, NetworkCallback callback, String currencyCode, String lat, String lng,
                       String deviceId, String sessionId, String tag, String source, Activity activity,
                       boolean expiredCardFlow, AddAndUpdateCardRequest paymentData, String directoryId,
                       String publicKey, boolean isPickupLocation);

    /** Goes on with a card the gateway asked to identify (3-D Secure device data) or challenge. */
    void continueAuthentication(Activity activity, String directoryId, String publicKey, String status,
                                String userId, String authId, NetworkCallback callback,
                                ChallengeResponseData challengeData, String messageVersion, String tag);

    /** Drops what the processor holds for the screen (its pending requests). */
    void release();
}
