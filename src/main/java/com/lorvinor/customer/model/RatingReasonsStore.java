package com.lorvinor.customer.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The rider's stored choices of the share and pool screens, kept in the app's preferences: whether
 * the pool onboarding is done, and the driver rating reasons fetched for a category.
 */
public class RatingReasonsStore {

    private static final String PREFS = "rating_reasons_store";
    private static final String KEY_POOL_ONBOARDING_FINISHED = "pool_onboarding_finished";
    private static final String KEY_DRIVER_RATING_REASONS = "driver_rating_reasons_";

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

    /** The driver rating reasons kept for a category, or null when none are kept. */
    public ArrayList<String> getDriverRatingReasons(String category) {
        String json = preferences.getString(KEY_DRIVER_RATING_REASONS + category, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
    }

    public void setDriverRatingReasons(String category, ArrayList<String> reasons) {
        preferences.edit().putString(KEY_DRIVER_RATING_REASONS + category, new Gson().toJson(reasons)).apply();
    }

    public void setPoolOnBoardingFinished(boolean finished) {
        preferences.edit().putBoolean(KEY_POOL_ONBOARDING_FINISHED, finished).apply();
    }
}
