package com.lorvinor.customer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the user session that the server sent, kept in the preferences.
 */
public class SessionConfig {

    private static volatile SessionConfig sInstance;

    private final SharedPreferences preferences;

    private SessionConfig(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SessionConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SessionConfig.class) {
                if (sInstance == null) {
                    sInstance = new SessionConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    public String getMultipleBookingDialogHeader() {
        return preferences.getString("multiple_booking_dialog_header", null);
    }

    public String getMultipleBookingDialogText() {
        return preferences.getString("multiple_booking_dialog_text", null);
    }

    /** The base car model of the category in the user's city, or null. */
    public String getCityBaseCarModelDetails(String categoryId) {
        return preferences.getString("city_base_car_model_" + categoryId, null);
    }

    /** The Food Panda settings of the session, as JSON; null when there are none. */
    public String getFoodPandaConfigData() {
        return preferences.getString("food_panda_config", null);
    }
}
