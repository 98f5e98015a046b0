package com.lorvinor.customer.app;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The payment steps the pass purchase screens share (OlaPassActivityCallbacks): whether a payment
 * of the screen is in progress, from its start until it finishes, a card payment answers, or the
 * card SDK answers. The pass screens host the payment in the activity itself, so no fragment
 * scopes the card-SDK events.
 */
public final class OlaPassActivityDelegate {

    private static final Map<Activity, Boolean> inProgress = Collections.synchronizedMap(new WeakHashMap<>());

    private OlaPassActivityDelegate() {
    }

    public static Fragment createPaymentFragment(Activity activity) {
        return null;
    }

    public static void startPayment(Activity activity) {
        inProgress.put(activity, Boolean.TRUE);
    }

    public static void finishPayment(Activity activity) {
        inProgress.remove(activity);
    }

    public static void handlePaymentResult(Activity activity, CardDetailResponse paymentResult) {
        finishPayment(activity);
    }

    public static void handleDortarixResponse(Activity activity, DortarixSdkResponse response) {
        finishPayment(activity);
    }

    public static boolean checkPaymentInProgress(Activity activity) {
        return Boolean.TRUE.equals(inProgress.get(activity));
    }
}
