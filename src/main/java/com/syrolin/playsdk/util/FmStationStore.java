package com.syrolin.playsdk.util;

import android.content.Context;

/**
 * The cab's FM stations as its FM service last sent them (JSON text), kept for the next ride.
 */
public final class FmStationStore {

    private FmStationStore() {
    }

    public static void saveStations(Context context, String stations) {
        context.getApplicationContext().getSharedPreferences("fm_stations", Context.MODE_PRIVATE)
                .edit().putString("stations", stations).apply();
    }
}
