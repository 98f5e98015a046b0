package com.lorvinor.olamoneyrest.utils;

import android.content.Context;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VolleyTag;

/**
 * Wallet calls that only apply to users signed up in India: for anyone else nothing is sent and
 * the callback is not called.
 */
public final class OlaClientHelper {

    private OlaClientHelper() {
    }

    private static boolean isIndia() {
        return OMSessionInfo.getInstance().isSignedUpFromIndia();
    }

    /**
     * The user's wallet config.
     */
    public static void fetchIfIndia(OlaClient client, Context context, OlaMoneyCallback callback) {
        if (isIndia()) {
            client.getUserConfig(context, callback, null);
        }
    }

    public static void getUserConfigIfIndia(OlaClient client, Context context, OlaMoneyCallback callback, VolleyTag tag) {
        if (isIndia()) {
            client.getUserConfig(context, callback, tag);
        }
    }

    /**
     * The account summary (balances), sent with tag so the screen can cancel it.
     */
    public static void fetchWithTagIfIndia(OlaClient client, Context context, OlaMoneyCallback callback, VolleyTag tag) {
        if (isIndia()) {
            client.fetchBalance(callback, tag);
        }
    }

    public static void getBalanceIfIndia(OlaClient client, Context context, OlaMoneyCallback callback) {
        if (isIndia()) {
            client.getBalance(callback);
        }
    }

    /**
     * Fetches the balances again after a payment.
     */
    public static void refreshBalance(OlaClient client, Context context, OlaMoneyCallback callback, VolleyTag tag) {
        fetchWithTagIfIndia(client, context, callback, tag);
    }
}
