package com.lorvinor.customer.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rider's stored choices of the share and pool screens, kept in the app's preferences: whether
 * the pool onboarding is done.
 */
public class RatingReasonsStore {

    private static final String PREFS = "rating_reasons_store";
    private static final String KEY_POOL_ONBOARDING_FINISHED = "pool_onboarding_finished";

    private static RatingReasonsStore instance;

    private final SharedPreferences preferences;

    private RatingReasonsStore(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized RatingReasonsStore getInstance(Context context) {
        if (instance == null) {
            instance = new RatingReasonsStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setPoolOnBoardingFinished(boolean finished) {
        preferences.edit().putBoolean(KEY_POOL_ONBOARDING_FINISHED, finished).apply();
    }
}
