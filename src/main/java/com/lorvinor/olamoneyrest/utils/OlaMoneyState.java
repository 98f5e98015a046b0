package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The state of a wallet flow the app was opened with.
 */
public class OlaMoneyState {

    public static final String KEY_HANDLING_PENDING = "ola_money_handling_pending";

    private final SharedPreferences preferences;

    public OlaMoneyState(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A wallet flow waits for the booking screen to finish its handling. */
    public boolean shouldCompleteHandling() {
        return preferences.getBoolean(KEY_HANDLING_PENDING, false);
    }
}
